/*
 * Holds a screen name and an id as strings, both null until set. It extends Object, so it carries
 * no error code.
 */
package jp.co.quaroro.scout.bean;

public class PushFunctionBean {

    /**
     * 画面名
     */
    private String page;

    /**
     * ID
     */
    private String id;

    public String getId() {
        return id;
    }

    public String getPage() {
        return page;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPage(String page) {
        this.page = page;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // The tail is Object's default text, the class name plus "@" and a hex hash code, not any
        // field value.
        lsb.append("PushFunctionBean [")
           .append("page=").append(this.page)
           .append(", ")
           .append("id=").append(this.id)
           .append(", ")
           .append("toString()=").append(super.toString()).append("]");

        return lsb.toString();
    }
}
