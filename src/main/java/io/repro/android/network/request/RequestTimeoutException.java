/*
 * IOException subtype that ResponsiveRequestRunner throws when a request exceeds its wait.
 */
package io.repro.android.network.request;

import java.io.IOException;

public class RequestTimeoutException extends IOException {
    public RequestTimeoutException(String message) {
        super(message);
    }
}
