/*
 * Downloads the rendered markup for one in-app message as a single timed attempt taken from an
 * executor queue. The task first returns any memory-cached entry. Otherwise it sleeps a delay tied
 * to its attempt number, checks for cancellation under a lock, sends a GET with an
 * attempt-specific timeout, parses the JSON reply and wraps it in a MarkupCacheEntry. A success
 * prunes the other queued attempts for the same message through MarkupStore, and the entry is
 * cached unless the message uses Silver Egg. Every failure along the way yields null instead of an
 * exception.
 */
package io.repro.android.message.markup;

import android.annotation.TargetApi;
import android.os.Build;

import io.repro.android.Logger;
import io.repro.android.network.request.HttpRequest;
import io.repro.android.network.request.RequestBuilder;
import io.repro.android.network.request.HttpMethod;
import io.repro.android.network.request.RequestTimeoutException;
import io.repro.android.network.request.ResponsiveRequestRunner;
import io.repro.android.network.response.HttpResponse;
import io.repro.android.message.model.InAppMessage;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkupFetchTask implements Task {
    private final Object lock = new Object();
    private final InAppMessage message;
    /**
     * The attempt number picks both the pre-request delay and the network timeout; 0, used by the
     * urgent path, has no wait.
     */
    private final int attempt;
    private TaskPriority priority;
    /**
     * Replaced with a fresh runner once execute sees it cancelled; that check-and-replace and
     * cancel() both hold lock.
     */
    private ResponsiveRequestRunner call;

    MarkupFetchTask(InAppMessage message, TaskPriority priority, int attempt) {
        this.message = message;
        this.call = new ResponsiveRequestRunner();
        this.priority = priority;
        this.attempt = attempt;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public MarkupCacheEntry execute() {
        // Another attempt may already have cached this message, so the wait and download are
        // skipped; non-HTML messages always miss here.
        MarkupCacheEntry cachedMessage = MarkupStore.getInstance().getFromMemoryCache(this.message);
        if (cachedMessage != null) {
            return cachedMessage;
        }

        try {
            Logger.debug("MarkupStore: Wait " + getWaitMillis(attempt) + " milliseconds from now. (ID: " + message.getMessageId() + ")");
            // An interrupt during this sleep, such as the one MarkupFetchTaskExecutor sends its
            // worker thread when a HIGHEST task is enqueued, cancels the runner and ends the
            // attempt before any request.
            sleepBeforeAttempt(attempt);
            Logger.debug("MarkupStore: Wait completed. (ID: " + message.getMessageId() + ")");
        } catch (InterruptedException e) {
            Logger.debug("MarkupStore: Before-download waiting has been canceled. (ID: " + message.getMessageId() + ")");
            call.cancel();
            return null;
        }

        synchronized (lock) {
            // Holding lock keeps cancel() from landing between this check and the runner swap.
            if (call.isCancelled()) {
                Logger.debug("MarkupStore: " + "MarkupFetchTask#execute: Cancelled before calling API. (ID: " + message.getMessageId() + ")");
                this.call = new ResponsiveRequestRunner();
                return null;
            }
        }

        String response = fetchMarkupString();
        if (response == null) {
            return null;
        }
        JSONObject json;
        try {
            json = new JSONObject(response);
        } catch (JSONException e) {
            Logger.error("MarkupStore: couldn't parse response as json. " + response, e);
            return null;
        }
        MarkupResponse markup = MarkupResponse.parse(json);
        // A false success flag and blank or missing rendered_html both count as failure, so no
        // empty entry is returned or cached.
        if (!markup.success || markup.results.message.isBlank()) {
            Logger.error("MarkupStore: " + (markup.success ? "Received markup data is blank." : "Response parameter 'success' is false.") + " (ID: " + message.getMessageId() + ")");
            return null;
        }

        MarkupStore store = MarkupStore.getInstance();
        // Once one attempt succeeds, the other queued attempts for this message are redundant;
        // this task itself is kept because isDuplicate matches it.
        store.cancelFetchTasks(message, this);

        // The entry is stamped with the message's own updated_at, which isUpToDate later compares
        // against newer versions of the message.
        MarkupCacheEntry cache = new MarkupCacheEntry(message.getMessageId(), message.getUpdatedAt(), markup, markup.results.message.html);
        if (!SilverEggIntegration.hasSilverEgg(this.message) && cache.isValid()) {
            store.putToMemoryCache(message.getMessageId(), cache);
            Logger.debug("MarkupStore: Succeeded to do caching (ID: " + message.getMessageId() + ")");
        }
        return cache;
    }

    private String fetchMarkupString() {
        String markupApiUrl = getMessage().getHtml();
        if (markupApiUrl == null) {
            return null;
        }

        // The timeout grows with the attempt: attempts 3 and 4 get 2000 and 3000 ms, all others
        // 1000 ms, applied to both connect and read.
        int timeoutMilliseconds = getTimeoutMillis(attempt);
        HttpResponse markupResponse;
        try {
            HttpRequest request = createCall(timeoutMilliseconds, markupApiUrl);
            markupResponse = call.performSynced(request, timeoutMilliseconds);
        } catch (RequestTimeoutException e) {
            Logger.error("MarkupStore: Timeout expired. The connection has been terminated. (ID: " + message.getMessageId() + ")");
            return null;
        } catch (IOException | IllegalStateException e) {
            Logger.error("MarkupStore: An error occurred while fetching a message. (ID: " + message.getMessageId() + ")", e);
            return null;
        }

        if (markupResponse == null) {
            Logger.debug("MarkupStore: Failed to do pre-caching because its response is empty. (ID: " + message.getMessageId() + ")");
            return null;
        }

        int statusCode = markupResponse.getStatusCode();
        // Any status outside 200-299 ends the attempt with null.
        if (!(statusCode >= 200 && statusCode < 300)) {
            Logger.debug("MarkupStore: Failed to do pre-caching because it returns error status. (ID: " + message.getMessageId() + ", status: " + statusCode + ")");
            return null;
        }

        byte[] bytes = markupResponse.getBody();
        if (bytes == null) {
            Logger.debug("MarkupStore: Failed to do pre-caching because its response's byte is zero. (ID: " + message.getMessageId() + ")");
            return null;
        }

        // Decoded with the platform default charset; an empty body is treated like a missing one.
        String response = new String(bytes);
        if (response.isEmpty()) {
            Logger.debug("MarkupStore: Failed to do pre-caching because its response is empty. (ID: " + message.getMessageId() + ")");
            return null;
        }
        return response;
    }

    private HttpRequest createCall(int timeoutMillis, String apiUrl) {
        return new RequestBuilder(HttpMethod.GET, apiUrl)
                .setConnectTimeout(timeoutMillis)
                .setReadTimeout(timeoutMillis)
                .build();
    }

    private int getTimeoutMillis(int attempt) {
        switch (attempt) {
            case 3:
                return 2000;
            case 4:
                return 3000;
            default:
                return 1000;
        }
    }

    private void sleepBeforeAttempt(int attempt) throws InterruptedException {
        Thread.sleep(getWaitMillis(attempt));
    }

    /**
     * Attempt 2 waits 3000 ms, 3 waits 10000 and 4 waits 30000, while 0, 1 or any other number
     * starts at once, so the four prefetch attempts are spaced apart.
     */
    private int getWaitMillis(int attempt) {
        switch (attempt) {
            case 2:
                return 3000;
            case 3:
                return 10000;
            case 4:
                return 30000;
        }
        return 0;
    }

    /**
     * Tasks count as duplicates only when message ID, kind, updated_at, priority and attempt all
     * match, so two attempts for one message never match. A null updated_at on this task makes it
     * match nothing.
     */
    @Override
    public boolean isDuplicate(Task task) {
        if (!(task instanceof MarkupFetchTask)) {
            return false;
        }
        MarkupFetchTask mft = (MarkupFetchTask) task;
        return this.message.getUpdatedAt() != null &&
                mft.message != null &&
                this.message.getMessageId().equals(mft.message.getMessageId()) &&
                this.message.getKind() == mft.message.getKind() &&
                this.message.getUpdatedAt().equals(mft.message.getUpdatedAt()) &&
                this.priority == mft.priority &&
                this.attempt == mft.attempt;
    }

    /**
     * Only cancels the runner. A task still in its pre-attempt sleep sees this at the lock-guarded
     * check afterwards.
     */
    @Override
    public void cancel() {
        synchronized (lock) {
            if (call != null) {
                call.cancel();
            }
        }
    }

    public InAppMessage getMessage() {
        return message;
    }

    /**
     * Hashes by message only, so every attempt for a message shares a hash.
     */
    @Override
    public int hashCode() {
        return message.hashCode();
    }

    @Override
    public String toString() {
        return this.message.getMessageId();
    }
}
