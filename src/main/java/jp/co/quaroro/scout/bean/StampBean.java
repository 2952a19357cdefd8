/*
 * Holds one stamp date as a String, null until set, and the date is neither parsed nor checked.
 */
package jp.co.quaroro.scout.bean;

/**
 * スタンプ周りのBEAN<br>
 */
public class StampBean {

    /**
     * スタンプ押印日時<br>
     */
    private String stampDate = null;

    public String getStampDate() {
        return stampDate;
    }

    public void setStampDate(String stampDate) {
        this.stampDate = stampDate;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // Object's class@hash text is appended right after the date with no separator.
        lsb.append("StampBean [stampDate=").append(this.stampDate)
           .append(super.toString()).append("]");

        return lsb.toString();
    }
}
