/*
 * Lazily creates one process-wide holder and, on the first getClient call, one Volley RequestQueue
 * that every later call returns.
 */
package app.http;

import com.android.volley.toolbox.Volley;

import android.content.Context;

import com.android.volley.RequestQueue;

public final class HttpClientHolder {

    private static HttpClientHolder instance;

    private RequestQueue client = null;

    private HttpClientHolder() {

    }

    public static HttpClientHolder getInstance() {
        if (instance == null) {
            instance = new HttpClientHolder();
        }
        return instance;
    }

    /**
     * The context is used only when the queue is first created; later calls ignore it and return
     * the cached queue.
     */
    public final RequestQueue getClient(Context context){

        if(client == null) {
            client = Volley.newRequestQueue(context);
        }

        return client;
    }
}
