package app.http;

import app.toolbox.QueueFactory;

import android.content.Context;

import app.request.HttpQueue;

public final class HttpClientHolder {

    private static HttpClientHolder instance;

    private HttpQueue client = null;

    private HttpClientHolder() {

    }

    public static HttpClientHolder getInstance() {
        if (instance == null) {
            instance = new HttpClientHolder();
        }
        return instance;
    }

    public final HttpQueue getClient(Context context){

        if(client == null) {
            client = QueueFactory.newQueue(context);
        }

        return client;
    }
}
