package com.google.mlkit.vision.barcode;

/**
 * Stand-in for ML Kit's barcode scanning entry point (ML Kit's on-device model can't be had
 * here). Its scanner hands the image on to ZXing, which decodes for real.
 */
public final class BarcodeScanning {

    private BarcodeScanning() {
    }

    public static BarcodeScanner getClient() {
        return new BarcodeScanner();
    }
}
