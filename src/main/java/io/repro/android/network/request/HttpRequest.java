/*
 * Sends one HTTP request over HttpURLConnection and returns its status code and raw body bytes as
 * an HttpResponse. execute first requires an active network validated for internet and an
 * uninterrupted calling thread, returning null otherwise. It then opens and configures a
 * connection, writes the body for non-GET methods and reads the whole response. When the normal
 * input stream fails with an IO error, it falls back to the error stream so error statuses still
 * produce a response. Lost-network errors return null instead of throwing, and streams and
 * connection are closed in finally blocks.
 */
package io.repro.android.network.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import io.repro.android.AppContextHolder;
import io.repro.android.ErrorReporter;
import io.repro.android.Logger;
import io.repro.android.network.response.HttpResponse;
import io.repro.android.util.TlsSocketFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest {
    private HttpMethod method;
    private String url;
    /**
     * Raw maps whose keys and values are cast to String in openConnection, so a non-String entry
     * throws ClassCastException there, which execute does not catch.
     */
    private Map headers;
    private Map params;
    /**
     * Null or negative leaves the connection's default timeout in place.
     */
    private Integer connectTimeout;
    private Integer readTimeout;
    private String body;

    /**
     * The maps are assigned by reference, so later changes to the builder's maps are seen by this
     * request.
     */
    HttpRequest(RequestBuilder builder) {
        method = builder.method;
        url = builder.url;
        if (builder.headers != null) {
            headers = builder.headers;
        }
        if (builder.params != null) {
            params = builder.params;
        }
        if (builder.connectTimeout != null) {
            connectTimeout = builder.connectTimeout;
        }
        if (builder.readTimeout != null) {
            readTimeout = builder.readTimeout;
        }
        body = builder.body;
    }

    public HttpResponse execute() throws IOException {
        // Callers must handle a null response here as well as on lost-network errors below.
        if (hasInternetConnection() == false) {
            Logger.e("Request: no internet connection.");
            return null;
        }

        // An interrupted thread (for example one interrupted by ResponsiveRequestRunner) gets null
        // before any connection is opened.
        if (Thread.currentThread().isInterrupted()) {
            Logger.e("Request: requesting thread is interrupted.");
            return null;
        }

        HttpURLConnection connection = null;
        OutputStreamWriter out = null;
        InputStream entityIn = null;

        try {
            connection = openConnection();
            // A body set on a GET is dropped; setDoOutput must precede getOutputStream or the
            // connection refuses to open an output stream.
            if (body != null && method != HttpMethod.GET) {
                connection.setDoOutput(true);
                out = new OutputStreamWriter(connection.getOutputStream());
                out.write(body);
                out.flush();
            }

            // HttpURLConnection throws an IOException here for error statuses (400 and above),
            // which sends control to the error-stream branch below.
            entityIn = connection.getInputStream();
            int statusCode = connection.getResponseCode();

            byte[] body = readBytes(entityIn);
            return toResponse(statusCode, body);
        } catch (UnknownHostException | SocketException e) {
            Logger.d("Request: failed to request due to lost network connection.", e);
            return null;
        } catch (IOException | IllegalStateException e) {
            // A non-null connection may still report a status code for HTTP errors; if
            // getErrorStream returns null, readBytes yields a null body.
            if (connection != null) {
                int statusCode = -1;
                InputStream errorIn = null;

                try {
                    statusCode = connection.getResponseCode();
                    errorIn = connection.getErrorStream();

                    byte[] body = readBytes(errorIn);
                    return new HttpResponse(statusCode, body);
                } catch (UnknownHostException | SocketException ee) {
                    Logger.d("Request: failed to request due to lost network connection.", ee);
                    return null;
                } catch (IOException ee) {
                    Logger.d("Request: failed to get response code", ee);
                    // The secondary failure is rethrown and the original exception e is dropped.
                    throw ee;
                } finally {
                    closeQuietly(null, errorIn, null);
                }
            } else {
                Logger.d("Request: failed to get connection", e);
                // A null connection means openConnection itself failed, for example on a malformed
                // URL, so there is no status to recover.
                throw e;
            }
        } finally {
            // This also runs after the inner branch returns; errorIn is closed by the inner
            // finally, so only the main stream, writer and connection are handled here.
            closeQuietly(connection, entityIn, out);
        }
    }

    /**
     * Params are applied before headers, and setRequestProperty replaces earlier values, so a
     * header with the same key as a param wins. Params become request headers, not query
     * parameters.
     */
    private HttpURLConnection openConnection() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method.name());

        if (params != null) {
            Set<Map.Entry> es = params.entrySet();
            for (Map.Entry entry : es) {
                connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }
        }

        if (headers != null) {
            Set<Map.Entry> es = headers.entrySet();
            for (Map.Entry entry : es) {
                connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
            }
        }

        if (connectTimeout != null) {
            // The check skips negative values, which setConnectTimeout would reject with
            // IllegalArgumentException.
            if (connectTimeout >= 0) {
                connection.setConnectTimeout(connectTimeout);
            }
        }

        if (readTimeout != null) {
            if (readTimeout >= 0) {
                connection.setReadTimeout(readTimeout);
            }
        }
        if (connection instanceof HttpsURLConnection) {
            TlsSocketFactory factory = TlsSocketFactory.create();
            // If no custom factory can be created, the failure is reported and the connection
            // continues with its default factory.
            if (factory != null) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(factory);
            } else {
                ErrorReporter.report("Failed to set own SSLSocketFactory");
            }
        }
        return connection;
    }

    private HttpResponse toResponse(int statusCode, byte[] body) {
        return new HttpResponse(statusCode, body);
    }

    /**
     * Reads the stream fully in chunks of up to 8192 bytes, so a 20000-byte body needs at least
     * three reads before -1 ends the loop. A null stream or a thread interrupt, before or during
     * reading, returns null and discards partial data, which execute then wraps as a response with
     * a null body.
     */
    private byte[] readBytes(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }

        int readed = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bytesToRead = 8192;
        byte[] buf = new byte[bytesToRead];

        if (Thread.currentThread().isInterrupted()) {
            return null;
        }

        while ((readed = in.read(buf, 0, bytesToRead)) != -1) {
            if (Thread.currentThread().isInterrupted()) {
                return null;
            }

            out.write(buf, 0, readed);
        }
        out.flush();
        return out.toByteArray();
    }

    /**
     * Close failures are logged, not thrown, so cleanup never replaces the result or exception
     * already being returned.
     */
    private void closeQuietly(HttpURLConnection connection, InputStream in, OutputStreamWriter out) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                Logger.d("Failed to close InputStream.", e);
            }
        }

        if (out != null) {
            try {
                out.close();
            } catch (IOException e) {
                Logger.d("Failed to close OutputStreamWriter.", e);
            }
        }

        if (connection != null) {
            // Disconnecting comes after the streams are closed.
            connection.disconnect();
        }
    }

    /**
     * Returns false when no application context is held or the capabilities are null; otherwise it
     * needs the network to report both internet access and validation.
     */
    private boolean hasInternetConnection() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            Logger.e("Request: failed to get context");
            return false;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
        if (capabilities == null) {
            return false;
        }

        if (capabilities.hasCapability(
                NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && capabilities.hasCapability(
                        NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Locale.US keeps the format stable across device locales; headers and body are left out
        // of the text.
        return String.format(Locale.US, "HTTP Method: '%s', URL: '%s'", method.name(), url);
    }
}
