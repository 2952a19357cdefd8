/*
 * Holds the colors of an overlay panel, which differs from the dialog layout by having no separate
 * box color and by defaulting to light text on a dark backdrop. After Panel reads the shared
 * fields, each color is taken from its JSON key or, if absent or malformed, from the fallback
 * beside it.
 */
package io.repro.android.message.model;

import android.graphics.Color;

import org.json.JSONObject;

public class OverlayPanel extends Panel {
    /**
     * Dark backdrop about 88% opaque (alpha 224 of 255), denser than the dialog's 179.
     */
    private static final int defaultWindowBgColor = Color.argb(224, 0, 0, 0);
    private static final int defaultBodyTextColor = Color.argb(255, 224, 224, 224);
    private static final int defaultCtaBgColor = Color.argb(255, 48, 48, 48);

    private final int windowBgColor;
    private final int headerTextColor;
    private final int bodyTextColor;
    private final int ctaPrimaryTextColor;
    private final int ctaPrimaryBgColor;
    private final int ctaSecondaryTextColor;
    private final int ctaSecondaryBgColor;

    @Override
    public int getWindowBgColor() {
        return windowBgColor;
    }

    @Override
    public int getHeaderTextColor() {
        return headerTextColor;
    }

    @Override
    public int getBodyTextColor() {
        return bodyTextColor;
    }

    @Override
    public int getCtaPrimaryTextColor() {
        return ctaPrimaryTextColor;
    }

    @Override
    public int getCtaPrimaryBgColor() {
        return ctaPrimaryBgColor;
    }

    @Override
    public int getCtaSecondaryTextColor() {
        return ctaSecondaryTextColor;
    }

    @Override
    public int getCtaSecondaryBgColor() {
        return ctaSecondaryBgColor;
    }

    OverlayPanel(JSONObject json, boolean testMode) {
        super(json, testMode);

        windowBgColor = parseColor(json, "window_bg_color", defaultWindowBgColor);
        // Header text defaults to white and body text to light gray, to read against the dark
        // backdrop; the button colors match the dialog defaults.
        headerTextColor = parseColor(json, "header_text_color", Color.WHITE);
        bodyTextColor = parseColor(json, "body_text_color", defaultBodyTextColor);
        ctaPrimaryTextColor = parseColor(json, "cta_primary_text_color", Color.WHITE);
        ctaPrimaryBgColor = parseColor(json, "cta_primary_bg_color", defaultCtaBgColor);
        ctaSecondaryTextColor = parseColor(json, "cta_secondary_text_color", Color.WHITE);
        ctaSecondaryBgColor = parseColor(json, "cta_secondary_bg_color", defaultCtaBgColor);
    }
}
