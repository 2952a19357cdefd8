/*
 * Runs the urgent markup download on its own thread. It submits an attempt-0 HIGHEST fetch task to
 * the store's markup executor and waits up to 1000 ms for the result. It then caches a valid entry
 * if asked, and always counts down the shared latch so MarkupStore.fetchMarkup can stop waiting.
 */
package io.repro.android.message.markup;

import io.repro.android.Logger;
import io.repro.android.message.model.InAppMessage;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class MarkupFetcher implements Runnable {
    final MarkupStore store;
    final InAppMessage message;
    /**
     * One-element array shared with the caller; slot 0 stays null on timeout, error or failed
     * download.
     */
    final MarkupCacheEntry[] markupResults;
    final boolean cacheResult;
    final CountDownLatch latch;

    MarkupFetcher(MarkupStore store, InAppMessage message, MarkupCacheEntry[] markupResults, boolean cacheResult, CountDownLatch latch) {
        this.store = store;
        this.message = message;
        this.markupResults = markupResults;
        this.cacheResult = cacheResult;
        this.latch = latch;
    }

    @Override
    public void run() {
        // The downloading process is done through MarkupFetchTask, which basically runs on the singular sequential thread.
        MarkupFetchTask task = new MarkupFetchTask(message, TaskPriority.HIGHEST, 0);
        Future future = store.markupExecutor.enqueue(task, TaskPriority.HIGHEST);
        try {
            markupResults[0] = (MarkupCacheEntry) future.get(1000, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            Logger.warn("MarkupStore: Fetching markup string timed out: (ID: " + message.getMessageId() + ")", e);
        } catch (Exception e) {
            Logger.warn("MarkupStore: An error occurred while fetching markup string: (ID: " + message.getMessageId() + ")", e);
        }
        // The Silver Egg path passes cacheResult false, so entries carrying recommendations stay
        // out of memory.
        if (markupResults[0] != null && markupResults[0].isValid() && cacheResult) {
            store.memoryCache.put(message.getMessageId(), markupResults[0]);
            Logger.debug("MarkupStore: Succeeded to do caching (ID: " + message.getMessageId() + ")");
        } else if (cacheResult) {
            Logger.debug("MarkupStore: Failed to do caching (ID: " + message.getMessageId() + ")");
        }
        // Reached on every path, since exceptions from get are caught above.
        latch.countDown();
    }
}
