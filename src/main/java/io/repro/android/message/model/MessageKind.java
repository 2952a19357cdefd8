/*
 * Message layouts; Panel.createPanel maps each to its panel subclass.
 */
package io.repro.android.message.model;

public enum MessageKind {
    BANNER, OVERLAY, DIALOG, DIALOG_IMAGE_ONLY, CONTROL_GROUP, HTML
}
