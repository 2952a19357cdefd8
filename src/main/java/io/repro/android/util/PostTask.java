/*
 * Runs on HttpConnection's executor: it writes the JSON payload as the request body, then reads
 * the reply through HttpConnection.readResponse.
 */
package io.repro.android.util;

import io.repro.android.Logger;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;

import org.json.JSONObject;

class PostTask implements Runnable {
    final ResponseCallback callback;
    final HttpURLConnection connection;
    final JSONObject payload;

    PostTask(HttpURLConnection c, JSONObject pl, ResponseCallback cb) {
        super();
        connection = c;
        payload = pl;
        callback = cb;
    }

    @Override
    public void run() {
        try {
            Logger.debug("HTTPConnection: establishing connection");
            // The body must be written and the writer closed before readResponse asks for the
            // response code and reads the server's reply.
            OutputStreamWriter osw = new OutputStreamWriter(connection
                    .getOutputStream());
            osw.write(payload.toString());
            osw.flush();
            osw.close();
            HttpConnection.readResponse(connection, callback);
        } catch (IOException e) {
            // A write failure, or a null payload, reaches the callback as status -1 with no error
            // stream.
            callback.onError(-1, null, e);
        } catch (NullPointerException e2) {
            callback.onError(-1, null, e2);
        }
    }
}
