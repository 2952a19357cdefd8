/*
 * Holds the one color an image-only dialog uses, the window background, defaulting to black about
 * 70% opaque; other color getters keep Panel's 0.
 */
package io.repro.android.message.model;

import android.graphics.Color;

import org.json.JSONObject;

public class ImageOnlyPanel extends Panel {
    private static final int defaultWindowBgColor = Color.argb(179, 0, 0, 0);

    private final int windowBgColor;

    @Override
    public int getWindowBgColor() {
        return windowBgColor;
    }

    ImageOnlyPanel(JSONObject json, boolean testMode) {
        super(json, testMode);

        windowBgColor = parseColor(json, "window_bg_color", defaultWindowBgColor);
    }
}
