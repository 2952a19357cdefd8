/*
 * Calls setHeaderLayoutVisible on the WebActivity with the captured flag, so the change happens
 * only when the runnable runs.
 */
package jp.co.quaroro.scout.activity;

final class WebLoadRunnable implements Runnable {
    final boolean flag;
    final WebActivity activity;

    WebLoadRunnable(WebActivity activity, boolean flag) {
        this.activity = activity;
        this.flag = flag;
    }

    @Override // java.lang.Runnable
    public final void run() {
        activity.setHeaderLayoutVisible(flag);
    }
}
