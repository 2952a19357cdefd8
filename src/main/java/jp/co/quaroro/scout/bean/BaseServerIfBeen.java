/*
 * Base class for beans that carry a server reply. It holds one int error code, where 0 means
 * success, and gives subclasses a toString they can append with super.toString().
 */
package jp.co.quaroro.scout.bean;

/**
 * サーバー通信のためのBEANの基底クラス<br>
 */
public class BaseServerIfBeen {

    /**
     * エラー番号<br>
     * 0:正常<br>
     * 1以上:エラー<br>
     */
    private int error = 0;

    /**
     * 処理が成功しているかどうかを取得します
     * @return true:成功 false:失敗
     */
    public final boolean isSuccess() {
        // Only exactly 0 counts as success, so any other value, negative ones included, returns
        // false.
        return (this.error == 0);
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    @Override
    public String toString() {
        StringBuilder lsb = new StringBuilder();

        lsb.append("BaseServerIfBeen[error=").append(this.error).append("]");

        return lsb.toString();
    }
}
