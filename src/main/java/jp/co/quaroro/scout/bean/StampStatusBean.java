/*
 * Holds a stamp status string, a stamp count, a coupon count and a coupon period. Both counts
 * start at -1 rather than 0, so a bean whose setters never ran can be told apart from one that
 * reports zero. The strings start as null.
 */
package jp.co.quaroro.scout.bean;

public class StampStatusBean {

    /**
     * ユーザースタンプステータス<br>
     */
    private String stampStatus = null;

    /**
     * ユーザースタンプ数<br>
     */
    private int stampCnt = -1;

    /**
     * ユーザースタンプクーポン枚数<br>
     */
    private int stampCpnCnt = -1;

    /**
     * クーポン利用期限<br>
     */
    private String stampCpnPeriod = null;

    public int getStampCnt() {
        return stampCnt;
    }

    public int getStampCpnCnt() {
        return stampCpnCnt;
    }

    public String getStampCpnPeriod() {
        return stampCpnPeriod;
    }

    public String getStampStatus() {
        return stampStatus;
    }

    public void setStampCnt(int stampCnt) {
        this.stampCnt = stampCnt;
    }

    public void setStampCpnCnt(int stampCpnCnt) {
        this.stampCpnCnt = stampCpnCnt;
    }

    public void setStampCpnPeriod(String stampCpnPeriod) {
        this.stampCpnPeriod = stampCpnPeriod;
    }

    public void setStampStatus(String stampStatus) {
        this.stampStatus = stampStatus;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // All four fields print, and Object's class@hash text follows stampCpnPeriod directly, as
        // in "stampCpnPeriod =null" followed by the class name.
        lsb.append("StampStatusBean [stampStatus =").append(this.stampStatus)
           .append(", stampCnt =").append(this.stampCnt)
           .append(", stampCpnCnt =").append(this.stampCpnCnt)
           .append(", stampCpnPeriod =").append(this.stampCpnPeriod)
           .append(super.toString()).append("]");

        return lsb.toString();
    }
}
