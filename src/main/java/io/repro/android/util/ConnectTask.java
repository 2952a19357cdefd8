/*
 * Runs on HttpConnection's executor, so the blocking GET and the response read happen off the
 * caller's thread, with results going to the stored callback.
 */
package io.repro.android.util;

import io.repro.android.Logger;

import java.net.HttpURLConnection;

class ConnectTask implements Runnable {
    final ResponseCallback callback;
    final HttpURLConnection connection;

    ConnectTask(HttpURLConnection c, ResponseCallback cb) {
        super();
        connection = c;
        callback = cb;
    }

    @Override
    public void run() {
        Logger.debug("HTTPConnection: establishing connection");
        HttpConnection.readResponse(connection, callback);
    }
}
