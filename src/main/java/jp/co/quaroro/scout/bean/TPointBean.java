/*
 * Holds a send time and the tPoint and tKikankoteiPoint values as strings. These are the same
 * three values MemberPointBean keeps, but without the customer ids or the error code.
 */
package jp.co.quaroro.scout.bean;

public class TPointBean {

    private String sndTime;

    private String tPoint;

    private String tKikankoteiPoint;

    public String getSndTime() {
        return sndTime;
    }

    public String getTKikankoteiPoint() {
        return tKikankoteiPoint;
    }

    public String getTPoint() {
        return tPoint;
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

        // The text starts with the label "MemberPointBean [", so lines from this bean and from
        // MemberPointBean begin the same way. The tail is Object's class@hash text.
        lsb.append("MemberPointBean [")
           .append("sndTime=").append(this.sndTime)
           .append(", ")
           .append("tPoint=").append(this.tPoint)
           .append(", ")
           .append("tKikankoteiPoint=").append(this.tKikankoteiPoint)
           .append(", ")
           .append("toString()=").append(super.toString()).append("]");

        return lsb.toString();
    }
}
