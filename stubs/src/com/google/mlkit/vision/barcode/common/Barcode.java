package com.google.mlkit.vision.barcode.common;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Stand-in for ML Kit's barcode result (see com.google.mlkit.vision.barcode.BarcodeScanning): what
 * ZXing read, where it lay, and its kind (product codes: EAN/UPC; anything else: text).
 */
public final class Barcode {

    public static final int TYPE_PRODUCT = 5;
    public static final int TYPE_TEXT = 7;

    private final String rawValue;
    private final int valueType;
    private final Rect boundingBox;
    private final Point[] cornerPoints;

    public Barcode(String rawValue, int valueType, Rect boundingBox, Point[] cornerPoints) {
        this.rawValue = rawValue;
        this.valueType = valueType;
        this.boundingBox = boundingBox;
        this.cornerPoints = cornerPoints;
    }

    public String getRawValue() {
        return rawValue;
    }

    public int getValueType() {
        return valueType;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public Point[] getCornerPoints() {
        return cornerPoints;
    }
}
