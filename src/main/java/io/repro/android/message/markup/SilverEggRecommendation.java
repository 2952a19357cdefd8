/*
 * Immutable recommendation text, inserted verbatim by getHtml as a JavaScript return value.
 */
package io.repro.android.message.markup;

public class SilverEggRecommendation {
    private final String value;
    public SilverEggRecommendation(String value) {
        this.value = value;
    }
    public String getValue() {
        return value;
    }
}
