/*
 * Calls initSession on the session manager and then submits the wrapped runnable to the executor;
 * the task is queued only after initSession returns, and an exception there keeps it from being
 * queued.
 */
package jp.co.quaroro.scout.activity;

import java.util.concurrent.Executor;

public final class ExecutorTaskRunnable implements Runnable {
    public final Executor executor;
    public final Runnable runnable;
    public final SplashSessionManager sessionManager;

    public ExecutorTaskRunnable(SplashSessionManager splashSessionManager, Executor executor, Runnable runnable) {
        this.sessionManager = splashSessionManager;
        this.executor = executor;
        this.runnable = runnable;
    }

    @Override // java.lang.Runnable
    public final void run() {
        sessionManager.initSession();
        executor.execute(runnable);
    }
}
