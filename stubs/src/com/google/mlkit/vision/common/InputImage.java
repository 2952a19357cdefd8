package com.google.mlkit.vision.common;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;

import java.nio.ByteBuffer;

/**
 * Stand-in for ML Kit's input image (ML Kit's on-device model can't be had here; see
 * BarcodeScanning). It holds the picture as grey levels, one byte a pixel, turned upright by the
 * rotation the caller gives, ready for ZXing.
 */
public final class InputImage {

    private final byte[] luminance;
    private final int width;
    private final int height;

    private InputImage(byte[] luminance, int width, int height, int rotationDegrees) {
        // Any angle passes here (45 acts as 0, -90 as 270); ML Kit throws unless it is 0, 90, 180
        // or 270.
        int turns = ((rotationDegrees % 360) + 360) % 360 / 90;
        byte[] data = luminance;
        int w = width;
        int h = height;
        for (int t = 0; t < turns; t++) {
            // A quarter turn clockwise: the pixel at (x, y) goes to (h - 1 - y, x).
            byte[] rotated = new byte[data.length];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    rotated[x * h + (h - 1 - y)] = data[y * w + x];
                }
            }
            data = rotated;
            int tmp = w;
            w = h;
            h = tmp;
        }
        this.luminance = data;
        this.width = w;
        this.height = h;
    }

    public static InputImage fromBitmap(Bitmap bitmap, int rotationDegrees) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] lum = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int r = (p >> 16) & 0xff;
            int g = (p >> 8) & 0xff;
            int b = p & 0xff;
            lum[i] = (byte) ((r + 2 * g + b) / 4);
        }
        return new InputImage(lum, w, h, rotationDegrees);
    }

    /** Takes the Y (grey) plane of a YUV_420_888 image. */
    public static InputImage fromMediaImage(Image image, int rotationDegrees) {
        // ML Kit also takes JPEG images here.
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException("Only YUV_420_888 is supported");
        }
        int w = image.getWidth();
        int h = image.getHeight();
        Image.Plane plane = image.getPlanes()[0];
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        byte[] lum = new byte[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                lum[y * w + x] = buffer.get(y * rowStride + x * pixelStride);
            }
        }
        return new InputImage(lum, w, h, rotationDegrees);
    }

    public byte[] getLuminance() {
        return luminance;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
