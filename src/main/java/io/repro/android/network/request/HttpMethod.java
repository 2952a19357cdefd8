/*
 * Lists the three verbs a request can use; HttpRequest sends the constant's name as the method.
 */
package io.repro.android.network.request;

/**
 * The constant's name() goes straight to setRequestMethod, so each constant must match a verb
 * HttpURLConnection accepts.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT
}
