/*
 * Holds an access token and its expiry as strings set from outside, on top of the inherited int
 * error code that isSuccess reads. Both strings stay null until their setters run.
 */
package jp.co.quaroro.scout.bean;

public class AuthInfoBean extends BaseServerIfBeen {

    /**
     * アクセストークン
     */
    private String accessToken;

    /**
     * アクセストークン有効期限
     */
    private String expirationDate;

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // The text ends with the base class's part, for example
        // "toString()=BaseServerIfBeen[error=0]]", so the error code shows after the token and
        // expiry.
        lsb.append("AuthInfoBean [")
           .append("accessToken=").append(this.accessToken)
           .append(", expirationDate=").append(this.expirationDate)
           .append(", ")
           .append("toString()=").append(super.toString()).append("]");

        return lsb.toString();
    }
}
