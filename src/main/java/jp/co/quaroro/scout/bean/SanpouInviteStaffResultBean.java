/*
 * Holds an invite reply as three strings: the server's result, an access token and its expiry, all
 * null until set. Unlike SanpouInviteStaffBean it extends Object, so there is no error code and
 * inviteResult is its only outcome value.
 */
package jp.co.quaroro.scout.bean;

public class SanpouInviteStaffResultBean {

    /**
     * サーバーからの結果<br>
     */
    private String inviteResult = null;

    /**
     * アクセストークン
     */
    private String accessToken = null;

    /**
     * アクセストークン有効期限
     */
    private String expirationDate = null;

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getInviteResult() {
        return inviteResult;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setInviteResult(String inviteResult) {
        this.inviteResult = inviteResult;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // All three fields print, and Object's class@hash text follows expirationDate with no
        // separator.
        lsb.append("SanpouInviteStaffResultBean [inviteResult =").append(this.inviteResult)
           .append(", accessToken =").append(this.accessToken)
           .append(", expirationDate =").append(this.expirationDate)
           .append(super.toString()).append("]");

        return lsb.toString();
    }
}
