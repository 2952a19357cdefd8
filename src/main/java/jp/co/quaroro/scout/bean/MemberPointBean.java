/*
 * Holds a member's point figures on top of UserBaseBean's ids: a send time, a point balance with a
 * date and an amount of points to be lost, and the tPoint and tKikankoteiPoint values. Every value
 * is a String that stays null until set. Any arithmetic needs the caller to parse the text first.
 */
package jp.co.quaroro.scout.bean;

public class MemberPointBean extends UserBaseBean {

    private String sndTime;

    private String aoyamaPoint;

    private String loseAoyamaPointDate;

    private String loseAoyamaPoint;

    private String tPoint;

    private String tKikankoteiPoint;

    public String getAoyamaPoint() {
        return aoyamaPoint;
    }

    public String getLoseAoyamaPoint() {
        return loseAoyamaPoint;
    }

    public String getLoseAoyamaPointDate() {
        return loseAoyamaPointDate;
    }

    public String getSndTime() {
        return sndTime;
    }

    /**
     * These accessors use a capital T (getTKikankoteiPoint, setTPoint), while the fields start
     * with a lower-case t. JavaBeans introspection therefore names the properties TKikankoteiPoint
     * and TPoint.
     */
    public String getTKikankoteiPoint() {
        return tKikankoteiPoint;
    }

    public String getTPoint() {
        return tPoint;
    }

    public void setAoyamaPoint(String aoyamaPoint) {
        this.aoyamaPoint = aoyamaPoint;
    }

    public void setLoseAoyamaPoint(String loseAoyamaPoint) {
        this.loseAoyamaPoint = loseAoyamaPoint;
    }

    public void setLoseAoyamaPointDate(String loseAoyamaPointDate) {
        this.loseAoyamaPointDate = loseAoyamaPointDate;
    }

    public void setSndTime(String sndTime) {
        this.sndTime = sndTime;
    }

    public void setTKikankoteiPoint(String tKikankoteiPoint) {
        this.tKikankoteiPoint = tKikankoteiPoint;
    }

    public void setTPoint(String tPoint) {
        this.tPoint = tPoint;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // Fields print in declaration order, each followed by ", ". The tail is UserBaseBean's
        // text with cstNo, uuid and devTkn.
        lsb.append("MemberPointBean [")
           .append("sndTime=").append(this.sndTime)
           .append(", ")
           .append("aoyamaPoint=").append(this.aoyamaPoint)
           .append(", ")
           .append("loseAoyamaPointDate=").append(this.loseAoyamaPointDate)
           .append(", ")
           .append("loseAoyamaPoint=").append(this.loseAoyamaPoint)
           .append(", ")
           .append("tPoint=").append(this.tPoint)
           .append(", ")
           .append("tKikankoteiPoint=").append(this.tKikankoteiPoint)
           .append(", ")
           .append("toString()=").append(super.toString()).append("]");

        return lsb.toString();
    }
}
