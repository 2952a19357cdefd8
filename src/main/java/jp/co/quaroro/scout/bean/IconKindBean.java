/*
 * Holds a single int icon value, which is 0 until it is set.
 */
package jp.co.quaroro.scout.bean;

public class IconKindBean {

    private int qcmIcon;

    public int getQcmIcon() {
        return qcmIcon;
    }

    public void setQcmIcon(int qcmIcon) {
        this.qcmIcon = qcmIcon;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // The class extends Object, so the tail is Object's default text: the full class name, "@"
        // and the hash code in hex.
        lsb.append("IconKindBean [qcmIcon=").append(this.qcmIcon)
           .append(", ")
           .append("toString()=").append(super.toString()).append("]");

        return lsb.toString();
    }
}
