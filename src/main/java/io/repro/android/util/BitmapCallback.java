/*
 * Receives the outcome of an asynchronous image load: a decoded bitmap or a failure.
 */
package io.repro.android.util;

import android.graphics.Bitmap;

public interface BitmapCallback {
    void onBitmap(Bitmap bitmap);
    void onError(Throwable e);
}
