/*
 * Holds a staff lookup reply: a server return code and message, the staff id, a status code and
 * status name, the staff name, shop name and image URL, a result class, and an access token with
 * its expiry. Every field is a String that starts as null. It also inherits the int error code.
 * isSuccess reads only that code, so returnCode and authResult are separate outcome values that a
 * caller has to check itself.
 */
package jp.co.quaroro.scout.bean;

public class SanpouInviteStaffBean extends BaseServerIfBeen {

    /**
     * サーバ側の戻り値
     */
    private String returnCode = null;

    /**
     * サーバ側からのメッセージ<br>
     */
    private String errMsg = null;

    /**
     * 三方担当者ID<br>
     */
    private String staffId = null;

    /**
     * 認証ステータス<br>
     */
    private String mystaffStatus = null;

    /**
     * サーバからのステータス名<br>
     */
    private String mystaffStatusNm = null;

    /**
     * スタッフ名<br>
     */
    private String staffName = null;

    /**
     * 店舗名<br>
     */
    private String staffStoreNm = null;

    /**
     * 画像URL<br>
     */
    private String imageUrl = null;

    /**
     * 押下結果区分
     */
    private String authResult = null;
    
    /**
     * アクセストークン
     */
    private String accessToken = null;

    /**
     * アクセストークン有効期限
     */
    private String expirationDate = null;

    /**
     * The same accessToken and expirationDate pair also appears in AuthInfoBean,
     * SanpouInviteStaffResultBean and UserAttributeBean, each time as plain strings.
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * authResult is kept as text, and this class gives it no meaning and no check.
     */
    public String getAuthResult() {
        return authResult;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getMystaffStatus() {
        return mystaffStatus;
    }

    public String getMystaffStatusNm() {
        return mystaffStatusNm;
    }

    /**
     * returnCode is the server's own return value as text and is independent of getError. Setting
     * one never changes the other, and isSuccess ignores this one.
     */
    public String getReturnCode() {
        return returnCode;
    }

    public String getStaffId() {
        return staffId;
    }

    public String getStaffName() {
        return staffName;
    }

    public String getStaffStoreNm() {
        return staffStoreNm;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAuthResult(String authResult) {
        this.authResult = authResult;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setMystaffStatus(String mystaffStatus) {
        this.mystaffStatus = mystaffStatus;
    }

    public void setMystaffStatusNm(String mystaffStatusNm) {
        this.mystaffStatusNm = mystaffStatusNm;
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public void setStaffId(String staffId) {
        this.staffId = staffId;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public void setStaffStoreNm(String staffStoreNm) {
        this.staffStoreNm = staffStoreNm;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // Prints only the staff fields, leaving out returnCode, errMsg, authResult, accessToken
        // and expirationDate. BaseServerIfBeen[error=N] is appended right after imageUrl with no
        // separator.
        lsb.append("SanpouStaffBean [staffId =").append(this.staffId)
           .append(", mystaffStatus =").append(this.mystaffStatus)
           .append(", mystaffStatusNm =").append(this.mystaffStatusNm)
           .append(", staffName =").append(this.staffName)
           .append(", staffStoreNm =").append(this.staffStoreNm)
           .append(", imageUrl =").append(this.imageUrl)
           .append(super.toString()).append("]");

        return lsb.toString();
    }
}
