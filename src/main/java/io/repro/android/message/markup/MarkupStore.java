/*
 * Process-wide singleton that serves in-app message markup from a ten-entry memory cache and
 * downloads it when the cached copy is missing or stale. Urgent requests through fetchMarkup start
 * one thread for the markup and, for Silver Egg messages, a second thread for recommendations.
 * They then wait on a latch for at most 1100 ms and return null if a needed part is absent.
 * Background prefetch queues up to four spaced-out LOWEST attempts, and the first success cancels
 * the rest. evictOutdated prunes the cache against the current message list, and clear cancels
 * work on both executors.
 */
package io.repro.android.message.markup;

import android.annotation.TargetApi;
import android.os.Build;

import io.repro.android.ErrorReporter;
import io.repro.android.Logger;
import io.repro.android.message.model.InAppMessage;
import io.repro.android.message.model.MessageKind;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class MarkupStore {
    /**
     * When set, prefetch queues a single attempt instead of four.
     */
    private boolean reducedConcurrency;
    private static MarkupStore instance;

    private MarkupStore() {
    }

    public static synchronized MarkupStore getInstance() {
        if (instance == null) {
            instance = new MarkupStore();
        }
        return instance;
    }

    /**
     * Holds at most ten entries. Markup downloads and recommendation requests run on separate
     * executors, each with its own queue.
     */
    MarkupMemoryCache memoryCache = new MarkupMemoryCache(10);
    final MarkupFetchTaskExecutor markupExecutor = new MarkupFetchTaskExecutor();
    final MarkupFetchTaskExecutor silverEggExecutor = new MarkupFetchTaskExecutor();

    private int getFetchCount() {
        return reducedConcurrency ? 1 : 4;
    }

    public void setReducedConcurrency(boolean reducedConcurrency) {
        this.reducedConcurrency = reducedConcurrency;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public void evictOutdated(List<InAppMessage> messages) {
        // Works on a snapshot. Entries that are current for a listed message are removed from the
        // copy to keep them. Every key left, whether stale, unlisted or undatable, is then evicted
        // from the live cache.
        Map<String, MarkupCacheEntry> map = this.memoryCache.snapshot();
        for (InAppMessage message : messages) {
            if (map.containsKey(message.getMessageId())) {
                MarkupCacheEntry cache = map.get(message.getMessageId());
                try {
                    if (!cache.parseUpdatedAt().before(message.getUpdatedDate())) {
                        map.remove(message.getMessageId());
                    }
                } catch (NullPointerException e) {
                    // A null date leaves the entry in the snapshot, so it is evicted below.
                    ErrorReporter.report("MarkupStore: Failed to compare dates. (ID: " + message.getMessageId() + ")");
                }
            }
        }
        for (String messageId : map.keySet()) {
            memoryCache.removeMessage(messageId);
        }
    }

    public MarkupCacheEntry getMarkup(InAppMessage message) {
        // Uses and fills the cache; no recommendation parameters are passed.
        return fetchMarkup(message, null, null, true);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public MarkupCacheEntry getFromMemoryCache(InAppMessage message) {
        // Only HTML messages are looked up, so other kinds always miss.
        if (message.getKind() != MessageKind.HTML) {
            return null;
        }
        Logger.debug("MarkupStore: Try to find cached message from the memory cache. (ID: " + message.getMessageId() + ")");
        MarkupCacheEntry cachedEntry = (MarkupCacheEntry) this.memoryCache.get(message.getMessageId());
        Logger.debug((cachedEntry == null ? "MarkupStore: Cached data does not exist in the memory cache. (ID: " : "MarkupStore: Cached data finding was successful. (ID: ") + message.getMessageId() + ")");
        return cachedEntry;
    }

    private MarkupCacheEntry getValidCachedMessage(InAppMessage message) {
        synchronized (this) {
            MarkupCacheEntry cache = getFromMemoryCache(message);
            if (cache == null) {
                Logger.debug("MarkupStore: The message cache data could not be found. Try to download the message. (ID: " + message.getMessageId() + ")");
                return null;
            }
            if (!cache.isUpToDate(message)) {
                Logger.debug("MarkupStore: A cached message was found, but it was not up to date. Try to download the message. (ID: " + message.getMessageId() + ")");
                return null;
            }
            return cache;
        }
    }

    /**
     * Blocks the calling thread for up to about 1100 ms. With cacheResult false, the cache is
     * neither read nor, on the plain path, written.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public MarkupCacheEntry fetchMarkup(InAppMessage message, String cookieId, String prodKey, boolean cacheResult) {
        if (cacheResult) {
            MarkupCacheEntry cache = getValidCachedMessage(message);
            if (cache != null) {
                return cache;
            }
        }
        final MarkupCacheEntry[] markupResults = new MarkupCacheEntry[1];
        final SilverEggRecommendation[] silverEggResults = new SilverEggRecommendation[1];
        CountDownLatch latch;
        if (SilverEggIntegration.hasSilverEgg(message)) {
            RecommendParams request = RecommendParams.create()
                    .setCookie(cookieId)
                    .setProdKey(prodKey);
            // Two workers count down this latch, and the markup thread is told not to cache, since
            // the entry will carry a per-request recommendation.
            latch = new CountDownLatch(2);

            Thread markup = new Thread(createMarkupRunnable(message, false, latch, markupResults), "io.repro.android.message.data.fetchMarkupUrgent.call-message-api");
            Thread egg = new Thread(createSilverEggRunnable(message, request, latch, silverEggResults), "io.repro.android.message.data.fetchMarkupUrgent.call-silver-egg-api");
            markup.start();
            egg.start();
        } else {
            latch = new CountDownLatch(1);
            Thread markup = new Thread(createMarkupRunnable(message, cacheResult, latch, markupResults), "io.repro.android.message.data.fetchMarkupUrgent.call-message-api");
            markup.start();
        }

        try {
            // The await result is ignored: after a timeout the slots are read as they stand, so an
            // unfinished download gives null.
            latch.await(1100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return null;
        }
        if (markupResults[0] == null) {
            return null;
        }
        // A Silver Egg message needs both parts, so markup without its recommendation is discarded
        // instead of being shown with the stub.
        if (SilverEggIntegration.hasSilverEgg(message) && silverEggResults[0] == null) {
            return null;
        }
        // The recommendation is attached to the returned entry; entries that get one are never
        // cached, so it is not shared with later requests.
        markupResults[0].silverEgg = silverEggResults[0];
        return markupResults[0];
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private Runnable createMarkupRunnable(InAppMessage message, boolean cacheResult, CountDownLatch latch, MarkupCacheEntry[] markupResults) {
        return new MarkupFetcher(this, message, markupResults, cacheResult, latch);
    }

    private Runnable createSilverEggRunnable(InAppMessage message, RecommendParams request, CountDownLatch latch, SilverEggRecommendation[] results) {
        return new SilverEggFetcher(this, message, request, results, latch);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public MarkupCacheEntry putToMemoryCache(String messageId, MarkupCacheEntry entry) {
        return (MarkupCacheEntry) this.memoryCache.put(messageId, entry);
    }

    public void cancelPending() {
        markupExecutor.cancelPrecachingTasks();
    }

    /**
     * Skips non-HTML, Silver Egg and already-current messages. Otherwise it enqueues attempts 1 to
     * 4 (or just 1 when reduced), which wait 0, 3, 10 and 30 seconds once each reaches the worker.
     */
    public void prefetch(InAppMessage message) {
        if (!message.isHtml()) {
            return;
        }
        if (SilverEggIntegration.hasSilverEgg(message)) {
            return;
        }
        if (getValidCachedMessage(message) != null) {
            return;
        }
        for (int attempt = 1; attempt <= getFetchCount(); attempt++) {
            MarkupFetchTask task = new MarkupFetchTask(message, TaskPriority.LOWEST, attempt);
            markupExecutor.enqueue(task, TaskPriority.LOWEST);
        }
    }

    /**
     * Called by a successful MarkupFetchTask to prune its sibling attempts.
     */
    public void cancelFetchTasks(InAppMessage message, MarkupFetchTask mft) {
        markupExecutor.cancelTasksFor(message, mft);
    }

    public void clear() {
        // Empties both executors and cancels their running tasks; the memory cache is left intact.
        markupExecutor.clearQueue();
        silverEggExecutor.clearQueue();
    }
}
