/*
 * Scans with ZXing and returns an already finished task, whereas ML Kit's task finishes later on
 * another thread.
 */
package com.google.mlkit.vision.barcode;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.common.InputImage;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ML Kit's barcode scanner (see BarcodeScanning): decodes every barcode in the image
 * with ZXing and hands back a finished task with the list (empty when there is none).
 */
public final class BarcodeScanner {

    BarcodeScanner() {
    }

    public Task<List<Barcode>> process(InputImage image) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getLuminance(),
                    image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            List<Barcode> barcodes = new ArrayList<>();
            Result[] results;
            try {
                results = new GenericMultipleBarcodeReader(new MultiFormatReader())
                        .decodeMultiple(new BinaryBitmap(new HybridBinarizer(source)), hints);
            } catch (NotFoundException e) {
                results = new Result[0];
            }
            for (Result result : results) {
                barcodes.add(toBarcode(result));
            }
            return Tasks.forResult(barcodes);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    private static Barcode toBarcode(Result result) {
        ResultPoint[] resultPoints = result.getResultPoints();
        List<Point> corners = new ArrayList<>();
        Rect box = null;
        for (int i = 0; resultPoints != null && i < resultPoints.length; i++) {
            if (resultPoints[i] == null) {
                continue;
            }
            int x = Math.round(resultPoints[i].getX());
            int y = Math.round(resultPoints[i].getY());
            corners.add(new Point(x, y));
            if (box == null) {
                box = new Rect(x, y, x, y);
            } else {
                box.union(x, y);
            }
        }
        int type;
        // EAN and UPC become TYPE_PRODUCT and all else TYPE_TEXT, where ML Kit also reports kinds
        // such as URL or ISBN.
        switch (result.getBarcodeFormat()) {
            case EAN_13:
            case EAN_8:
            case UPC_A:
            case UPC_E:
                type = Barcode.TYPE_PRODUCT;
                break;
            default:
                type = Barcode.TYPE_TEXT;
                break;
        }
        return new Barcode(result.getText(), type, box, corners.toArray(new Point[0]));
    }
}
