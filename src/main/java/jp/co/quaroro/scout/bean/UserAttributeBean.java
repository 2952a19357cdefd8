/*
 * Holds user attributes: an int age value starting at -1, plus sex, prefecture code, birth month,
 * auth result, access token and expiry as strings that start as null. The -1 default lets a caller
 * tell an age that was never set from a real one. The class extends Object and has no toString, so
 * printing it gives only the class name, "@" and a hex hash code.
 */
package jp.co.quaroro.scout.bean;

/**
 * ユーザー属性<br>
 */
public class UserAttributeBean {

    /**
     * 年齢
     */
    private int age5 = -1;

    /**
     * 性別
     */
    private String sei = null;

    /**
     * 県コード
     */
    private String kenjnm = null;

    /**
     * 生年月
     */
    private String brtMmm = null;

    /**
     * 認証結果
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

    public String getAccessToken() {
        return accessToken;
    }

    public int getAge5() {
        return age5;
    }

    public String getAuthResult() {
        return authResult;
    }

    public String getBrtMmm() {
        return brtMmm;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getKenjnm() {
        return kenjnm;
    }

    public String getSei() {
        return sei;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setAge5(int age5) {
        this.age5 = age5;
    }

    public void setAuthResult(String authResult) {
        this.authResult = authResult;
    }

    public void setBrtMmm(String brtMmm) {
        this.brtMmm = brtMmm;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public void setKenjnm(String kenjnm) {
        this.kenjnm = kenjnm;
    }

    public void setSei(String sei) {
        this.sei = sei;
    }
}
