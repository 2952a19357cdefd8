/*
 * Fetches Silver Egg recommendations for one message on its own thread. It submits a HIGHEST task
 * with a built recommend URL to the store's separate recommendation executor and waits up to 1000
 * ms for the result.
 */
package io.repro.android.message.markup;

import io.repro.android.Logger;
import io.repro.android.message.model.InAppMessage;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class SilverEggFetcher implements Runnable {
    final MarkupStore store;
    final InAppMessage message;
    final RecommendParams request;
    final SilverEggRecommendation[] silverEggResults;
    final CountDownLatch latch;
    SilverEggFetcher(MarkupStore store, InAppMessage message, RecommendParams request, SilverEggRecommendation[] silverEggResults, CountDownLatch latch) {
        this.store = store;
        this.message = message;
        this.request = request;
        this.silverEggResults = silverEggResults;
        this.latch = latch;
    }

    @Override
    public void run() {
        // Messages without Silver Egg skip the request but still count down the latch, so the
        // waiting caller is released at once.
        if (SilverEggIntegration.hasSilverEgg(message)) {
            String url = SilverEggIntegration.buildRecommendUrl(message, request);
            SilverEggFetchTask task = new SilverEggFetchTask(message, url);
            Future future = store.silverEggExecutor.enqueue(task, TaskPriority.HIGHEST);
            try {
                // Slot 0 stays null on timeout or error, which makes fetchMarkup discard the whole
                // result.
                silverEggResults[0] = (SilverEggRecommendation) future.get(1000, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                Logger.warn("MarkupStore: Fetching Silver Egg recommendation info timeout: (ID: " + message.getMessageId() + ")", e);
            } catch (Exception e) {
                Logger.warn("MarkupStore: An error occurred while fetching Silver Egg recommendation info: (ID: " + message.getMessageId() + ")", e);
            }
        }
        latch.countDown();
    }
}
