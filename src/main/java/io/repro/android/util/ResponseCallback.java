package io.repro.android.util;

import java.io.InputStream;

/**
 * Exactly one of the two methods is called per request.
 */
public interface ResponseCallback {
    void onSuccess(InputStream stream);

    /**
     * @param responseCode - if no response is available from the server, might be -1
     * @param errorStream - might be null
     */
    void onError(int responseCode, InputStream errorStream, Throwable exception);
}
