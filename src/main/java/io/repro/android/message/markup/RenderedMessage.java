/*
 * Rendered HTML of a message; null or whitespace-only counts as blank.
 */
package io.repro.android.message.markup;

public class RenderedMessage{
    public String html;

    public boolean isBlank() {
        return html == null || html.trim().length() == 0;
    }
}
