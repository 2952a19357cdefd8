/*
 * Holds a message id and a title, both strings, next to the inherited error code.
 */
package jp.co.quaroro.scout.bean;

public class MessageBean extends BaseServerIfBeen {

    /**
     * メッセージ識別ID
     */
    private String messSid;

    /**
     * タイトル
     */
    private String title;

    public String getMessSid() {
        return messSid;
    }

    public String getTitle() {
        return title;
    }

    public void setMessSid(String messSid) {
        this.messSid = messSid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // Prints the id, then the title under the label "setTitle=", then
        // BaseServerIfBeen[error=N] from the base class.
        lsb.append("MessageBean [")
           .append("messSid=").append(this.messSid)
           .append(", ")
           .append("setTitle=").append(this.title)
           .append(", ")
           .append("toString()=").append(super.toString()).append("]");

        return lsb.toString();
    }
}
