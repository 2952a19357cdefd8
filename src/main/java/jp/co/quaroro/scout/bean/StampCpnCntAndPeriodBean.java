package jp.co.quaroro.scout.bean;

/**
 * Holds a coupon count and an expiry string. The count starts at -1, which stays apart from a real
 * 0 if the setter never runs. With no toString of its own, printing it shows only
 * BaseServerIfBeen[error=N].
 */
public class StampCpnCntAndPeriodBean extends BaseServerIfBeen {

    /**
     * ユーザースタンプクーポン枚数
     */
    private int userStampCpnCnt = -1;
    
    /**
     * クーポン有効期限
     */
    private String period = null;
    
    
    
    public String getPeriod() {
        return period;
    }
    public int getUserStampCpnCnt() {
        return userStampCpnCnt;
    }
    public void setPeriod(String period) {
        this.period = period;
    }
    public void setUserStampCpnCnt(int userStampCpnCnt) {
        this.userStampCpnCnt = userStampCpnCnt;
    }
}
