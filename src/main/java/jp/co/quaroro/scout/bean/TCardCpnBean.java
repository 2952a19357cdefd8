/*
 * Holds a new-item count and a last time as unparsed strings, both null until set. It extends
 * Object, so it has no error code.
 */
package jp.co.quaroro.scout.bean;

public class TCardCpnBean {

    private String newCount;

    private String lastTime;

    public String getLastTime() {
        return lastTime;
    }

    public String getNewCount() {
        return newCount;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public void setNewCount(String newCount) {
        this.newCount = newCount;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // The text ends with Object's class@hash text after ", toString()=".
        lsb.append("TCardCpnBean [")
           .append("newCount=").append(this.newCount)
           .append(", lastTime=").append(this.lastTime)
           .append(", ")
           .append("toString()=").append(super.toString()).append("]");

        return lsb.toString();
    }
}
