/*
 * Holds the two colors a banner panel uses. By default these are a near-opaque dark gray
 * background (alpha 242 of 255) and white body text, each replaced by its JSON value when that
 * value parses.
 */
package io.repro.android.message.model;

import android.graphics.Color;

import org.json.JSONObject;

public class BannerPanel extends Panel {
    private static final int defaultWindowBgColor = Color.argb(242, 28, 28, 28);

    private final int windowBgColor;
    private final int bodyTextColor;

    @Override
    public int getWindowBgColor() {
        return windowBgColor;
    }

    @Override
    public int getBodyTextColor() {
        return bodyTextColor;
    }

    BannerPanel(JSONObject json, boolean testMode) {
        super(json, testMode);

        windowBgColor = parseColor(json, "window_bg_color", defaultWindowBgColor);
        bodyTextColor = parseColor(json, "body_text_color", Color.WHITE);
    }
}
