/*
 * CameraX analyzer that passes each frame, with the activity it was built with, to the static
 * BarcodeScanActivity.analyzeImage.
 */
package analyzer;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import jp.co.quaroro.scout.activity.BarcodeScanActivity;

/**
 * Hands each camera frame to the barcode screen's analysis.
 */
public final class ImageAnalyzerAdapter implements ImageAnalysis.Analyzer {
    private final BarcodeScanActivity activity;

    public ImageAnalyzerAdapter(BarcodeScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void analyze(ImageProxy image) {
        // The ImageProxy is not closed here; it is handed over as received.
        BarcodeScanActivity.analyzeImage(this.activity, image);
    }
}
