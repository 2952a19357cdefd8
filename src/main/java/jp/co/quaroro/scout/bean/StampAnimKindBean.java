/*
 * Holds an animation kind as a String, null until set. Unlike StampAnimBean, which keeps an int,
 * nothing here restricts the text.
 */
package jp.co.quaroro.scout.bean;

public class StampAnimKindBean {

    private String stampAnimKind;

    public String getStampAnimKind() {
        return stampAnimKind;
    }

    public void setStampAnimKind(String stampAnimKind) {
        this.stampAnimKind = stampAnimKind;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // Object's class@hash text follows the field.
        lsb.append("stampAnimKindBean [stamAnimKind=").append(this.stampAnimKind)
           .append(", ")
           .append("toString()=").append(super.toString()).append("]");

        return lsb.toString();
    }
}
