/*
 * Holds a boolean outcome, an error message and a token. The outcome defaults to false, so a new
 * bean reads as failed until setIsSuccess(true) runs.
 */
package jp.co.quaroro.scout.bean;

public class QcmBean {
    /**
     * インカメ結果
     */
    private boolean isSuccess;
    
    /**
     * エラーメッセージ
     */
    private String message;

    /**
     * トークン
     */
    private String token;

    public boolean getIsSuccess() {
        return isSuccess;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public void setIsSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setMessage(String mes) {
        this.message = mes;
    }

    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // The flag prints under the label "is_success", followed by the message, the token and
        // Object's class@hash text.
        lsb.append("QcmBean [")
           .append("is_success=").append(this.isSuccess)
           .append(", message=").append(this.message)
           .append(", token=").append(this.token)
           .append(", ").append("toString()=").append(super.toString()).append("]");

        return lsb.toString();
    }
}
