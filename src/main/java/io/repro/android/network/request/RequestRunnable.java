/*
 * Runs one HttpRequest on a worker thread and passes its outcome to a ResponsiveRequestRunner by
 * writing either the response or the caught exception into the owner's fields.
 */
package io.repro.android.network.request;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

class RequestRunnable implements Runnable {
    final ResponsiveRequestRunner owner;
    final HttpRequest request;
    final CountDownLatch latch;

    RequestRunnable(final ResponsiveRequestRunner owner, final HttpRequest request,
            final CountDownLatch latch) {
        this.owner = owner;
        this.request = request;
        this.latch = latch;
    }

    @Override  // java.lang.Runnable
    public void run() {
        try {
            owner.response = request.execute();
        } catch (IOException e) {
            owner.ioException = e;
        } catch (IllegalStateException e) {
            owner.illegalStateException = e;
        } catch (Throwable t) {
            owner.throwable = t;
        } finally {
            // Counting down in finally makes sure the waiting thread wakes up whichever branch
            // ran.
            latch.countDown();
        }
    }
}
