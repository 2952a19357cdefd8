/*
 * Holds a key and an initial vector as strings, both null until set, along with the inherited
 * error code.
 */
package jp.co.quaroro.scout.bean;

/**
 * This class has no toString of its own, so printing it shows only BaseServerIfBeen[error=N].
 */
public class EncryptKeyBean extends BaseServerIfBeen {

    /**
     * 通信用暗号鍵
     */
    private String encryptKey = null;

    /**
     * 通信用暗号鍵ベクトル
     */
    private String initialVector = null;

    public String getEncryptKey() {
        return encryptKey;
    }

    public String getInitialVector() {
        return initialVector;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public void setInitialVector(String vector) {
        this.initialVector = vector;
    }
}
