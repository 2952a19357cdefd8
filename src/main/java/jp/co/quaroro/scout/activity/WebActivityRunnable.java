/*
 * Applies a captured boolean to a WebActivity when run. Mode 0 sets footer visibility, and any
 * other mode sets header visibility.
 */
package jp.co.quaroro.scout.activity;

final class WebActivityRunnable implements Runnable {
    public final int mode;
    final boolean flag;
    final WebActivity activity;

    public WebActivityRunnable(WebActivity activity, boolean flag, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.flag = flag;
    }

    public final void run() {
        switch (mode) {
            case 0:
                activity.setFooterVisible(flag);
                break;

            default:
                activity.setHeaderVisible(flag);
                break;
        }
        return;
    }
}
