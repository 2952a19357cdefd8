/*
 * A RequestExecutor that adds no behaviour of its own.
 */
package app.http;

import android.content.Context;

import app.net.RequestExecutor;

public final class PlainHandler extends RequestExecutor {

    public PlainHandler(Context c) {
        super(c);
    }
}
