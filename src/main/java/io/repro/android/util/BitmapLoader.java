/*
 * Starts an asynchronous GET for an image URL with no extra headers. BitmapResponseHandler decodes
 * the reply with the given options and reports to the callback.
 */
package io.repro.android.util;

import android.graphics.BitmapFactory;

import io.repro.android.Logger;

import java.util.HashMap;

public class BitmapLoader {
    public static void loadBitmap(final String url,
            final BitmapFactory.Options options, final BitmapCallback cb) {
        Logger.debug("Fetch image: " + url);
        HttpConnection.get(url, new HashMap(), new BitmapResponseHandler(options, cb, url));
    }
}
