package io.repro.android.util;

import android.util.Base64;

import io.repro.android.AppContextHolder;
import io.repro.android.ErrorReporter;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * A wrapper for HttpUrlConnection that does some common things specific to
 * the SDK.
 */
public final class HttpConnection {
    /**
     * A single executor shared by every request from this class.
     */
    private static ExecutorService executor = AppContextHolder.createExecutor("io.repro.android.util.HTTPConnection");

    /**
     * Opens a connection with the given method and headers; HTTPS
     * connections get the TLS socket factory.
     * @param method - "GET" or "POST"
     * @param hasOutput - whether the connection sends a request body
     * @throws IOException
     */
    private static HttpURLConnection openConnection(String urlString,
            String method, Map headers, boolean hasOutput) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection urlConnection = (HttpURLConnection) url
                .openConnection();
        urlConnection.setRequestMethod(method);
        urlConnection.setDoOutput(hasOutput);
        // Null headers are allowed and mean no extra request properties; keys and values must be
        // Strings or the cast fails.
        if (headers != null) {
            Set<Map.Entry> entries = headers.entrySet();
            for (Map.Entry entry : entries) {
                urlConnection.setRequestProperty((String) entry.getKey(),
                        (String) entry.getValue());
            }
        }
        // Only HTTPS connections get the factory; if it cannot be made, the error is reported and
        // the platform default is kept.
        if (urlConnection instanceof HttpsURLConnection) {
            TlsSocketFactory factory = TlsSocketFactory.create();
            if (factory != null) {
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(factory);
            } else {
                ErrorReporter.report("Failed to set own SSLSocketFactory");
            }
        }
        return urlConnection;
    }

    public static Map buildAuthHeaders(String userId, String password) {
        // An empty userId gives null, which openConnection treats as "no headers"; a null userId
        // throws.
        if (!userId.isEmpty()) {
            // Basic auth needs the standard alphabet, and NO_WRAP keeps the value on one line
            // so the header stays valid. For example, "a:b" becomes "YTpi".
            String credentials = Base64.encodeToString((userId + ":" + password).getBytes(), Base64.NO_WRAP);
            return new BasicAuthHeaders(credentials);
        } else {
            return null;
        }
    }

    /**
     * 
     * @param url
     * @param headers
     * @param handler
     *            called on the executor thread once the response is read;
     *            if the connection cannot be opened, called on the calling
     *            thread.
     */
    public static void get(String url, Map headers,
            final ResponseCallback handler) {
        HttpURLConnection urlConnection;
        try {
            urlConnection = openConnection(url, "GET", headers, false);
        } catch (IOException e) {
            handler.onError(-1, null, e);
            return;
        }
        // Only the opening step runs on the caller's thread; the request itself runs on the
        // executor.
        ConnectTask task = new ConnectTask(urlConnection, handler);
        executor.execute(task);
    }

    /**
     * 
     * @param url
     * @param headers
     * @param payload
     * @param handler
     *            called on the executor thread once the response is read;
     *            if the connection cannot be opened, called on the calling
     *            thread.
     */
    public static void post(String url, Map headers, JSONObject payload,
            final ResponseCallback handler) {
        HttpURLConnection urlConnection;
        try {
            urlConnection = openConnection(url, "POST", headers, true);
            // Set after opening so it overrides any Content-Type passed in the headers.
            urlConnection.setRequestProperty("Content-Type", "application/json");
        } catch (IOException e) {
            handler.onError(-1, null, e);
            return;
        }
        PostTask task = new PostTask(urlConnection, payload, handler);
        executor.execute(task);
    }

    /**
     * @param urlConnection
     * @param handler , handler should be not null
     */
    static void readResponse(HttpURLConnection urlConnection,
            final ResponseCallback handler) {
        try {
            int responseCode = urlConnection.getResponseCode();
            // Any status other than 200, including other 2xx codes, counts as an error.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                // The error stream may be null, for example when the body is empty.
                handler.onError(urlConnection.getResponseCode(),
                        urlConnection.getErrorStream(), null);
            } else {
                handler.onSuccess(urlConnection.getInputStream());
            }
        } catch (IOException e) {
            handler.onError(-1, null, e);
        }
    }
}
