/*
 * Turns an HTTP response into a bitmap for a BitmapCallback. HttpConnection's reader calls
 * onSuccess with the body of a 200 response, and that body is decoded with the stored options.
 * Non-200 statuses and connection failures go to onError instead.
 */
package io.repro.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.repro.android.ErrorReporter;

import java.io.IOException;
import java.io.InputStream;

class BitmapResponseHandler implements ResponseCallback {

    final BitmapFactory.Options options;
    final String imageUrl;
    final BitmapCallback callback;

    BitmapResponseHandler(BitmapFactory.Options o, BitmapCallback cb, String url) {
        super();
        options = o;
        callback = cb;
        imageUrl = url;
    }

    @Override
    public void onSuccess(InputStream stream) {
        try {
            // BitmapFactory returns null rather than throwing when the bytes are not an image, so
            // onBitmap can receive null.
            Bitmap image = BitmapFactory.decodeStream(stream, null,
                    options);
            callback.onBitmap(image);
        } catch (OutOfMemoryError e) {
            callback.onError(e);
        } catch (Throwable e) {
            callback.onError(e);
        } finally {
            // The stream is closed whether or not decoding worked. A failure to close is only
            // reported and is not passed to the callback.
            try {
                stream.close();
            } catch (IOException e) {
                ErrorReporter.report("Fetch image: " +
                        "failed to data stream for url " + imageUrl);
            }
        }
    }

    /**
     * Only the Throwable is forwarded. readResponse passes null here for a non-200 status.
     */
    @Override
    public void onError(int statusCode, InputStream stream, Throwable e) {
        callback.onError(e);
    }
}
