/*
 * Holds one downloaded markup page with the message timestamp it was fetched for, and uses that
 * timestamp to judge whether the copy still matches a message. An optional Silver Egg
 * recommendation, attached by the store after a combined fetch, is spliced into the HTML when the
 * page is read.
 */
package io.repro.android.message.markup;

import io.repro.android.message.model.InAppMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class MarkupCacheEntry {
    private final String id;
    private final String updatedAt;
    private final String html;
    private final MarkupResponse response;
    /**
     * Package-private so MarkupStore can attach a recommendation after construction; null serves
     * the HTML unchanged.
     */
    SilverEggRecommendation silverEgg;

    public MarkupCacheEntry(String messageId, String updatedAt, MarkupResponse response, String html) {
        this.id = messageId;
        this.updatedAt = updatedAt;
        this.html = html;
        this.response = response;
    }

    public MarkupResponse getResponse() {
        return response;
    }

    /**
     * Equal timestamps count as current. A missing or unparsable date on either side surfaces as a
     * NullPointerException and yields false, which forces a re-download.
     */
    public boolean isUpToDate(InAppMessage message) {
        try {
            return !this.parseUpdatedAt().before(message.getUpdatedDate());
        } catch (NullPointerException ignored) {
            return false;
        }
    }

    public String getHtml() {
        if (silverEgg == null || silverEgg.getValue() == null) {
            return html;
        }
        // Only this exact stub text is replaced. For a value of [1,2] the page gets a function
        // returning [1,2], and a page without the stub comes back unchanged.
        String emptyJs = "function getSilverEggRecommendations() { return null; };";
        String jsValue = String.format(Locale.US, "function getSilverEggRecommendations() { return %s; };", silverEgg.getValue());
        return html.replace(emptyJs, jsValue);
    }
    public String getSilverEggRecommendations() {
        return (silverEgg == null) ? null : silverEgg.getValue();
    }

    public Date parseUpdatedAt() {
        // Expects millisecond UTC timestamps ending in a literal Z; text that does not match gives
        // null.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(this.updatedAt);
        } catch (ParseException e) {
            return null;
        }
    }

    public boolean isValid() {
        return id != null && !id.isEmpty() &&
                updatedAt != null &&
                html != null && !html.isEmpty();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Message ID: %s, updated_at: %s", this.id, this.updatedAt);
    }
}
