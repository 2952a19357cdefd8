/*
 * Holds one int animation value, which is 0 until set, and nothing here limits its range.
 */
package jp.co.quaroro.scout.bean;

public class StampAnimBean {

    private int stampAnim;

    public int getStampAnim() {
        return stampAnim;
    }

    public void setStampAnim(int stampAnim) {
        this.stampAnim = stampAnim;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // The tail is Object's default text: the class name, "@" and a hex hash code.
        lsb.append("stampAnimBean [stampAnim=").append(this.stampAnim)
           .append(", ")
           .append("toString()=").append(super.toString()).append("]");

        return lsb.toString();
    }
}
