/*
 * Turns a YUV_420_888 camera image into JPEG bytes. It copies the Y plane row by row into an NV21
 * array, then interleaves V and U samples for each chroma pair. It compresses that array through
 * YuvImage into a stream that adds Exif data built from the image and the requested rotation. A
 * wrong input format raises IllegalArgumentException, and a failed compression raises
 * YuvEncodeException.
 */
package app.camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import androidx.camera.core.impl.utils.ExifData;
import androidx.camera.core.impl.utils.ExifOutputStream;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import r.o0_2;
import r.p0;

/**
 * JPEG変換を行うクラス
 */
public final class JpegConverter {

    /**
     * YUV_420_888 形式の入力画像を JPEG {@code byte[]} に変換します。
     *
     * @param image         入力画像。
     * @param cropRect      出力JPEGを切り抜く領域。 null の場合は画像全体を使用する。
     * @param jpegQuality   出力JPEGの品質は0 - 100の範囲です。 値が高いほど出力JPEGの品質が高くなる。
     * @param outputRotation 出力 JPEG の要求される回転。
     * @return JPEGに変換されたByte値
     */
    public static byte[] imageProxyToJpeg(p0 image,
                                          Rect cropRect,
                                          int jpegQuality,
                                          int outputRotation) throws YuvEncodeException {
        if (image.getFormat() != ImageFormat.YUV_420_888) {
            throw new IllegalArgumentException(
                    "Incorrect image format of the input image proxy: " + image.getFormat());
        }

        // Get NV21 data from the input image.
        o0_2 yPlane = image.d()[0];
        o0_2 uPlane = image.d()[1];
        o0_2 vPlane = image.d()[2];

        ByteBuffer yBuffer = yPlane.getBuffer();
        ByteBuffer uBuffer = uPlane.getBuffer();
        ByteBuffer vBuffer = vPlane.getBuffer();

        // Rewinding makes remaining() cover the whole plane, even if the buffer was read earlier.
        yBuffer.rewind();
        uBuffer.rewind();
        vBuffer.rewind();
        int ySize = yBuffer.remaining();
        // Size is the Y buffer length plus width*height/2 for chroma. For example, 640x480 with no
        // row padding gives 307200 + 153600 = 460800 bytes.
        byte[] nv21 = new byte[ySize + image.getWidth() * image.getHeight() / 2];
        int outputOffset = 0;
        for (int row = 0; row < image.getHeight(); row++) {
            // Remembering where the row starts lets the next row begin one row stride later, which
            // skips any padding past the image width.
            int savedY = yBuffer.position();
            yBuffer.get(nv21, outputOffset, image.getWidth());
            outputOffset += image.getWidth();
            // Move to the next row, but never past the end of the Y data.
            yBuffer.position(Math.min(ySize, savedY + yPlane.a()));
        }
        // Populate the UV data
        int chromaHeight = image.getHeight() / 2;
        int chromaWidth = image.getWidth() / 2;
        int vRowStride = vPlane.a();
        int uRowStride = uPlane.a();
        int vPixelStride = vPlane.b();
        int uPixelStride = uPlane.b();

        // Each buffer holds one full chroma row. Every pixelStride-th byte of it is then taken as
        // a sample.
        byte[] vLineBuffer = new byte[vRowStride];
        byte[] uLineBuffer = new byte[uRowStride];

        for (int row = 0; row < chromaHeight; row++) {
            // The last row in a plane can be shorter than the row stride, so the read is capped at
            // what remains.
            vBuffer.get(vLineBuffer, 0, Math.min(vRowStride, vBuffer.remaining()));
            uBuffer.get(uLineBuffer, 0, Math.min(uRowStride, uBuffer.remaining()));
            int vLinePosition = 0;
            int uLinePosition = 0;
            for (int col = 0; col < chromaWidth; col++) {
                // NV21 stores V before U in each pair. With a pixel stride of 2, the samples come
                // from line offsets 0, 2, 4, and so on.
                nv21[outputOffset++] = vLineBuffer[vLinePosition];
                nv21[outputOffset++] = uLineBuffer[uLinePosition];

                vLinePosition += vPixelStride;
                uLinePosition += uPixelStride;
            }
        }
        YuvImage img = new YuvImage(nv21, ImageFormat.NV21, image.getWidth(), image.getHeight(), null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStream out2 = new ExifOutputStream(out, ExifData.create(image, outputRotation));
        // A null crop rect means the whole frame, from (0,0) to (width,height).
        boolean result = img.compressToJpeg(cropRect == null ? new Rect(0, 0, image.getWidth(), image.getHeight()) : cropRect, jpegQuality, out2);
        if (!result) {
            throw new YuvEncodeException();
        }
        // out receives the bytes written through the Exif stream that wraps it.
        return out.toByteArray();
    }
}
