/*
 * Holds the parts of a push notification as strings: the body text, an unread badge value, a sound
 * and a title. The badge is kept as a String, so a count has to be parsed by whoever reads it.
 */
package jp.co.quaroro.scout.bean;

public class PushMessageBean {

    /**
     * 本文
     */
    private String alert;

    /**
     * 未読
     */
    private String badge;

    /**
     * サウンド
     */
    private String sound;

    private String title;

    public String getAlert() {
        return alert;
    }

    public String getBadge() {
        return badge;
    }

    public String getSound() {
        return sound;
    }

    public String getTitle() {
        return title;
    }

    public void setAlert(String alert) {
        this.alert = alert;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public final String toString() {
        StringBuilder lsb = new StringBuilder();

        // Only alert is printed, so badge, sound and title never appear in this text.
        lsb.append("PushMessageBean [")
           .append("alert=").append(this.alert)
           .append("]");

        return lsb.toString();
    }
}
