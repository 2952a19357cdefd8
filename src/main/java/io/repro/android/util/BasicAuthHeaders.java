/*
 * A map holding one Authorization header: "Basic " followed by the credentials string as given.
 */
package io.repro.android.util;

import java.util.HashMap;

class BasicAuthHeaders extends HashMap {
    final String credentials;
    BasicAuthHeaders(String credentials) {
        super();
        this.credentials = credentials;
        this.put("Authorization", "Basic " + this.credentials);
    }
}
