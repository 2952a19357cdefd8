/*
 * Holds the colors of a dialog panel: the dimmed window behind it, the dialog box, header and body
 * text, and the primary and secondary call-to-action buttons. The constructor first lets Panel
 * read the shared fields, then resolves each color from its JSON key, keeping the default listed
 * beside it when the key is missing or malformed.
 */
package io.repro.android.message.model;

import android.graphics.Color;

import org.json.JSONObject;

public class DialogPanel extends Panel {
    /**
     * About 70% opaque black (alpha 179 of 255), dimming the screen behind the dialog;
     * ImageOnlyPanel uses the same value.
     */
    private static final int defaultWindowBgColor = Color.argb(179, 0, 0, 0);
    private static final int defaultHeaderTextColor = Color.argb(255, 48, 48, 48);
    private static final int defaultBodyTextColor = Color.argb(255, 48, 48, 48);
    private static final int defaultCtaBgColor = Color.argb(255, 48, 48, 48);

    private final int windowBgColor, dialogBgColor;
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
    public int getDialogBgColor() {
        return dialogBgColor;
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

    DialogPanel(JSONObject json, boolean testMode) {
        super(json, testMode);

        windowBgColor = parseColor(json, "window_bg_color", defaultWindowBgColor);
        // Unlike the other panels, a dialog also has its own box color, white unless
        // dialog_bg_color is given; both call-to-action buttons default to white text on the same
        // dark gray.
        dialogBgColor = parseColor(json, "dialog_bg_color", Color.WHITE);
        headerTextColor = parseColor(json, "header_text_color", defaultHeaderTextColor);
        bodyTextColor = parseColor(json, "body_text_color", defaultBodyTextColor);
        ctaPrimaryTextColor = parseColor(json, "cta_primary_text_color", Color.WHITE);
        ctaPrimaryBgColor = parseColor(json, "cta_primary_bg_color", defaultCtaBgColor);
        ctaSecondaryTextColor = parseColor(json, "cta_secondary_text_color", Color.WHITE);
        ctaSecondaryBgColor = parseColor(json, "cta_secondary_bg_color", defaultCtaBgColor);
    }
}
