/*
 * Fetches recommendation JSON for one in-app message with a blocking GET to a prebuilt URL. It
 * returns a SilverEggRecommendation only when the body is a JSON object with a non-empty "items"
 * array, and null otherwise. execute checks for cancellation under a lock, then runs the request
 * outside it, so cancel from another thread can abort the runner mid-request. isDuplicate and
 * hashCode let the queue merge requests for the same message version into one fetch.
 */
package io.repro.android.message.markup;

import io.repro.android.Logger;
import io.repro.android.network.request.HttpMethod;
import io.repro.android.network.request.HttpRequest;
import io.repro.android.network.request.RequestBuilder;
import io.repro.android.network.request.RequestTimeoutException;
import io.repro.android.network.request.ResponsiveRequestRunner;
import io.repro.android.network.response.HttpResponse;
import io.repro.android.message.model.InAppMessage;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SilverEggFetchTask implements Task {
    /**
     * Guards client, so cancel and the pre-request check in execute do not interleave with the
     * runner being replaced.
     */
    private final Object lock;
    private final InAppMessage message;
    private ResponsiveRequestRunner client;
    private String url;

    SilverEggFetchTask(InAppMessage message, String url) {
        this.lock = new Object();
        this.message = message;
        this.url = url;
        this.client = new ResponsiveRequestRunner();
    }

    /**
     * One 1000 ms value is used three times: as the performSynced limit, and as the connect and
     * read timeouts in buildRequest.
     */
    private static final long REQUEST_TIMEOUT_MILLIS = 1000;

    @Override
    public boolean isDuplicate(Task another) {
        boolean anotherIsSilverEggRecommendFetcher = (another instanceof SilverEggFetchTask);
        // Duplicates need both updatedAt values non-null, plus a matching message id, kind and
        // updatedAt. A message without updatedAt therefore never merges, not even with itself.
        boolean anotherHasSameMessageInfo =
                anotherIsSilverEggRecommendFetcher &&
                        message.getUpdatedAt() != null &&
                        ((SilverEggFetchTask) another).message.getUpdatedAt() != null &&
                        message.getMessageId().equals(((SilverEggFetchTask) another).message.getMessageId()) &&
                        message.getKind() == ((SilverEggFetchTask) another).message.getKind() &&
                        message.getUpdatedAt().equals(((SilverEggFetchTask) another).message.getUpdatedAt());
        return anotherHasSameMessageInfo;
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            if (client != null) {
                client.cancel();
            }
        }
    }

    @Override
    public SilverEggRecommendation execute() {
        synchronized (lock) {
            if (client.isCancelled()) {
                Logger.debug("MarkupStore: MarkupFetchTask#execute: Cancelled before calling API. (ID: " + message.getMessageId() + ")");
                // A new runner replaces the cancelled one, so this same task object can execute
                // again when the executor puts a pre-empted task back at the head of the queue.
                client = new ResponsiveRequestRunner();
                return null;
            }
        }
        // The lock is released before the request, letting cancel reach the runner while
        // performSynced blocks.
        String response = fetchResponse();
        if (!hasItems(response)) {
            return null;
        }
        return new SilverEggRecommendation(response);
    }

    private String fetchResponse() {
        try {
            // Every failure path logs a warning and yields null, which execute turns into a null
            // result: timeout, I/O error, non-200 status, and a missing or empty body.
            HttpResponse response = client.performSynced(buildRequest(), REQUEST_TIMEOUT_MILLIS);
            if (response == null) {
                Logger.warn("SilverEggFetchTask: Received an empty response. (ID: " + message.getMessageId() + ")");
                return null;
            }
            if (response.getStatusCode() != 200) {
                Logger.warn("SilverEggFetchTask: Received a message with an error status (" + response.getStatusCode() + "). (ID: " + message.getMessageId() + ")");
                return null;
            }
            byte[] responseBody = response.getBody();
            if (responseBody == null) {
                Logger.warn("SilverEggFetchTask: Response's byte is zero. (ID: " + message.getMessageId() + ")");
                return null;
            }
            // The body bytes are decoded with the platform default charset.
            String responseString = new String(responseBody);
            if (responseString.isEmpty()) {
                Logger.warn("SilverEggFetchTask: Received empty response. (ID: " + message.getMessageId() + ")");
                return null;
            }
            return responseString;
        } catch (RequestTimeoutException ex) {
            Logger.warn("SilverEggFetchTask: Timeout expired. The connection has been terminated. (ID: " + message.getMessageId() + ")");
            return null;
        } catch (IOException |
                IllegalStateException e) {
            Logger.warn("SilverEggFetchTask: An error occurred while fetching a message. (ID: " + message.getMessageId() + ")", e);
            return null;
        }
    }

    /**
     * Example: {"items":[1]} passes, while {"items":[]} or a missing key fails. A top-level array
     * such as [] throws JSONException and also fails.
     */
    private boolean hasItems(String responseBody) {
        if (responseBody == null || responseBody.isEmpty()) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(responseBody);
            final JSONArray items = json.optJSONArray("items");
            if (items == null || items.length() == 0) {
                Logger.warn("SilverEggFetchTask: Received empty recommendation info. (ID:" + message.getMessageId() + ")");
                return false;
            }
            return true;
        } catch (JSONException e) {
            Logger.warn("SilverEggFetchTask: Received an invalid JSON string. (ID:" + message.getMessageId() + ")");
            return false;
        }
    }

    private HttpRequest buildRequest() {
        return new RequestBuilder(HttpMethod.GET, url)
                .setConnectTimeout((int) REQUEST_TIMEOUT_MILLIS)
                .setReadTimeout((int) REQUEST_TIMEOUT_MILLIS)
                .build();
    }

    /**
     * QueuedTask.hashCode delegates here, so tasks built from the same message object hash alike.
     */
    @Override
    public int hashCode() {
        return message.hashCode();
    }

    @Override
    public String toString() { return message.getMessageId(); }
}
