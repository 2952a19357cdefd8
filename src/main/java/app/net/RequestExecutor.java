/*
 * Sends ApiRequests as UTF-8 form-encoded POSTs over HttpURLConnection. execute opens the
 * connection, writes the parameters, and reads the body only on HTTP 200; it then always hands
 * that body to setResult. doInBackground runs the requests in turn, and onPostExecute calls each
 * request's callback on the UI thread. The connection field is shared state that each request
 * overwrites.
 */
package app.net;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.NameValuePair;

import app.api.ApiRequest;
import app.network.ResponseCallback;
import util.Logger;
import util.StringUtils;

/**
 * APIリクエストを送信する。パラメータはフォーム形式でPOSTし、応答本文を要求に渡す。
 * execute(ApiRequest) は同期、AsyncTask の execute(ApiRequest...) は非同期で、
 * 終了後にUIスレッドで各要求のコールバックへ (ステータス, 解析結果) を渡す。
 */
public abstract class RequestExecutor extends AsyncTask<ApiRequest, Integer, byte[]> {

    /**
     * Connect and read timeouts in milliseconds: 30000 is 30 seconds.
     */
    private static final int TIMEOUT = 30000;

    protected final Context context;

    protected HttpURLConnection connection = null;

    private ApiRequest[] requests = null;

    public RequestExecutor(Context context) {
        this.context = context;
    }

    public ApiRequest execute(ApiRequest req) throws IOException {
        try {
            if (!StringUtils.isNetworkConnected(context)) {
                Logger.warn("It isn't connected to network.", null);
                // req is left untouched, so its status stays -1. The finally block then calls
                // setResult with a null body, which changes nothing.
                return null;
            }
            openConnection(req.getUrl());
            if (sendParams(req.getParams())) {
                readResponse(req);
            }
            if (connection != null) {
                connection.disconnect();
            }
        } finally {
            // Placed in finally so that a body already read is parsed even when a later step
            // throws.
            req.setResult(req.getResponseBody());
        }
        return req;
    }

    /**
     * Synchronous alias of execute(ApiRequest).
     */
    public final ApiRequest executeSync(ApiRequest req) throws IOException {
        return execute(req);
    }

    protected void openConnection(String url) throws IOException {
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    }

    protected boolean sendParams(List<NameValuePair> params) throws IOException {
        if (connection == null) {
            return false;
        }
        OutputStream out = connection.getOutputStream();
        try {
            out.write(StringUtils.buildQuery(params).getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        return true;
    }

    protected void readResponse(ApiRequest req) throws IOException {
        int status = connection.getResponseCode();
        req.setStatusCode(status);
        // A non-200 status leaves responseBody null, so the parsed result stays null.
        if (status != HttpURLConnection.HTTP_OK) {
            return;
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies in 4096-byte chunks until read returns -1. The whole body is then decoded as
            // UTF-8 at once, so a character split across two chunks still decodes correctly.
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            req.setResponseBody(body.toString("UTF-8"));
        } finally {
            in.close();
        }
    }

    @Override
    protected byte[] doInBackground(ApiRequest... reqs) {
        // Kept for onPostExecute, which runs after this method returns.
        this.requests = reqs;
        String body = null;
        for (ApiRequest req : reqs) {
            try {
                execute(req);
            } catch (IOException e) {
                Logger.error(null, e);
            }
            // Overwritten on each pass, so the returned bytes are the last request's body, or null
            // if it had none.
            body = req.getResponseBody();
        }
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected void onPostExecute(byte[] result) {
        if (requests == null) {
            return;
        }
        // Callbacks run in request order. A request whose send failed still gets its callback,
        // with the status recorded so far (-1 if none) and possibly a null result.
        for (ApiRequest req : requests) {
            ResponseCallback callback = req.getCallback();
            if (callback != null) {
                callback.onResponse(req.getStatusCode(), req.getResult());
            }
        }
    }
}
