/*
 * Bounds how long a caller waits for an HttpRequest by running it on a separate worker thread and
 * waiting on a one-count latch. Cancellation and timeout both work by interrupting threads, which
 * HttpRequest checks before connecting and while reading. Thread references and the cancelled and
 * running flags are guarded by one lock so cancel() and performSynced cannot interleave badly.
 * After the wait, cancellation wins over timeout, and timeout wins over any error the worker
 * recorded.
 */
package io.repro.android.network.request;

import io.repro.android.Logger;
import io.repro.android.network.response.HttpResponse;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Runs HttpRequest on another thread, and allow determine the timeout and to cancel.
 */
public class ResponsiveRequestRunner {
    /**
     * Guards workerThread, requestThread, cancelled and running.
     */
    private final Object lock = new Object();
    private Thread workerThread;
    private Thread requestThread;
    private boolean cancelled = false;
    private boolean running = false;
    /**
     * Written by RequestRunnable on the worker thread; the latch countDown/await pair makes them
     * visible to the waiting thread.
     */
    IOException ioException = null;
    IllegalStateException illegalStateException = null;
    Throwable throwable = null;
    HttpResponse response = null;

    /**
     * Perform and wait the request.
     *
     * @param timeout Max time we wait for the request, in milliseconds.
     */
    public HttpResponse performSynced(HttpRequest request, long timeout) throws IOException {
        final CountDownLatch latch = new CountDownLatch(1);
        // Starts true, so a wait broken by an interrupt counts as a timeout unless a cancel is
        // seen first.
        boolean timedOut = true;

        // Checking cancelled and starting the worker under the same lock as cancel() means a
        // cancel either stops the start or sees running and interrupts both threads.
        synchronized (lock) {
            if (isCancelled()) {
                return null;
            }
            workerThread = new Thread(new RequestRunnable(this, request, latch),
                    "io.repro.android.message.data.ResponsiveURLRequest");
            workerThread.start();
            // Recorded so cancel() can interrupt this thread out of latch.await.
            requestThread = Thread.currentThread();
            running = true;
        }

        try {
            timedOut = !latch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Commonly occurs by cancel().
            Logger.d("Latch waiting for performRequestSynced has been interrupted", e);
        } finally {
            synchronized (lock) {
                // Clear the interrupted flag of the current thread.
                Thread.interrupted();

                running = false;
                requestThread = null;

                // After a cancel, interruptWorker has already interrupted the worker, so only a
                // plain timeout needs this.
                if (!isCancelled() && timedOut) {
                    try {
                        workerThread.interrupt();
                    } catch (SecurityException e) {
                        Logger.d("security exception caught during interrupt", e);
                    }
                }
                workerThread = null;
            }
        }

        if (isCancelled()) {
            return null;
        }

        // Example: timeout 5000 with a request taking 7000 ms makes await return false, so
        // timedOut is true and this is thrown after the worker was interrupted.
        if (timedOut) {
            throw new RequestTimeoutException("performRequestSynced has exceeded the timeout");
        } else if (ioException != null) {
            throw ioException;
        } else if (illegalStateException != null) {
            throw illegalStateException;
        } else if (throwable != null) {
            // Only the message is carried over; the original Throwable is not attached as the
            // cause.
            throw new IOException("converted unexpected exception to IOException: " + throwable.getMessage());
        } else {
            return response;
        }
    }

    /**
     * Does nothing unless performSynced is between starting the worker and finishing its wait;
     * reentrant locking lets cancel() call this while holding the lock.
     */
    private void interruptWorker() {
        synchronized (lock) {
            if (running) {
                try {
                    if (requestThread != null) {
                        requestThread.interrupt();
                    }
                    if (workerThread != null) {
                        workerThread.interrupt();
                    }
                } catch (SecurityException e) {
                    Logger.d("security exception caught during interrupt", e);
                }
            }
        }
    }

    /** Interrupt ongoing request. */
    public void cancel() {
        synchronized (lock) {
            this.cancelled = true;
            this.interruptWorker();
        }
    }

    /** Determine an ongoing request has been cancelled (possibly but not necessarily interrupted). */
    public boolean isCancelled() {
        synchronized (lock) {
            return this.cancelled;
        }
    }
}
