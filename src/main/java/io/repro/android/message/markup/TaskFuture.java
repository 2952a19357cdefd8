/*
 * Single-use future that a worker thread completes with setResult while any number of threads wait
 * in get. The one-count latch marks completion and the lock publishes the result. A null result is
 * how the worker reports a task that threw or found nothing.
 */
package io.repro.android.message.markup;

import io.repro.android.ErrorReporter;
import io.repro.android.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Implementation of the Future-Interface for TaskExecutor.
 */
public class TaskFuture implements Future {
    private final CountDownLatch latch = new CountDownLatch(1);
    private final Object lock = new Object();
    private Object result;

    TaskFuture() {
    }

    /**
     * Storing the result before countDown ensures a waiter released by the latch sees the value. A
     * second call replaces the result, but the latch stays at zero.
     */
    void setResult(Object result) {
        Logger.debug("setResult " + this);
        synchronized (lock) {
            this.result = result;
        }
        latch.countDown();
    }

    /**
     * Not supported.
     *
     * @param mayInterruptIfRunning
     *     is ignored.
     * @return always false
     */
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        ErrorReporter.report("not supported");
        return false;
    }

    /**
     * @return always false
     */
    @Override
    public boolean isCancelled() {
        ErrorReporter.report("not supported");
        return false;
    }

    @Override
    public boolean isDone() {
        // True once setResult has run; the latch never counts back up.
        return latch.getCount() <= 0;
    }

    @Override
    public Object get() throws InterruptedException {
        Logger.debug("await before " + this);
        latch.await();
        Logger.debug("await after " + this);
        synchronized (lock) {
            return result;
        }
    }

    @Override
    public Object get(long timeout, TimeUnit unit)
            throws InterruptedException, TimeoutException {
        Logger.debug("await before " + this);
        boolean ret = latch.await(timeout, unit);
        Logger.debug("await after " + this);
        synchronized (lock) {
            // Throws TimeoutException if setResult has not run within the limit, even though a
            // result may still arrive later.
            if (!ret) {
                throw new TimeoutException();
            }
            return result;
        }
    }
}
