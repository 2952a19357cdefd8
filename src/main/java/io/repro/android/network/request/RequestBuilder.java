/*
 * Collects the settings for an HttpRequest: method and URL are required when the builder is
 * created, and the rest are optional chainable setters. Fields are package-private so the
 * HttpRequest constructor reads them directly.
 */
package io.repro.android.network.request;

import java.util.Map;

public class RequestBuilder {
    HttpMethod method;
    String url;
    Map headers = null;
    Map params = null;
    Integer connectTimeout;
    Integer readTimeout;
    String body = null;

    /**
     * Only null is rejected here; a malformed URL fails later, when execute opens the connection.
     */
    public RequestBuilder(HttpMethod method, String url) {
        if (method == null) {
            throw new IllegalArgumentException("Request: must set Http Method");
        }
        this.method = method;

        if (url == null) {
            throw new IllegalArgumentException("Request: must set endpointURL");
        }
        this.url = url;
    }

    public RequestBuilder setHeaders(Map headers) {
        this.headers = headers;

        return this;
    }

    public RequestBuilder setParams(Map params) {
        this.params = params;

        return this;
    }

    /**
     * Null or a negative value leaves the connection default in place.
     */
    public RequestBuilder setConnectTimeout(Integer connectTimeout) {
        this.connectTimeout = connectTimeout;

        return this;
    }

    public RequestBuilder setReadTimeout(Integer readTimeout) {
        this.readTimeout = readTimeout;

        return this;
    }

    public RequestBuilder setBody(String body) {
        this.body = body;

        return this;
    }

    /**
     * Each call creates a new HttpRequest that shares this builder's map instances.
     */
    public HttpRequest build() {
        return new HttpRequest(this);
    }
}
