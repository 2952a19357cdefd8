/*
 * Runs a deferred update on a WebActivity, chosen by mode. In modes 0 and above 1 the host is a
 * WebBridgeHandler whose activity is used. Mode 0 reloads the page and stops the pull-to-refresh
 * spinner. Mode 1 does nothing. Other modes show the header and header layout and refresh the tab
 * icons.
 */
package jp.co.quaroro.scout.activity;

final class DeferredWebAction implements Runnable {
    public final int mode;
    final Object host;

    public DeferredWebAction(Object host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    public final void run() {
        switch (this.mode) {
            case 0: {
                WebBridgeHandler handler = (WebBridgeHandler) this.host;
                handler.activity.webView.reload();
                handler.activity.swipeRefresh.setRefreshing(false);
                break;
            }
            case 1: {
                break;
            }
            default: {
                WebBridgeHandler handler = (WebBridgeHandler) this.host;
                handler.activity.setHeaderLayoutVisible(true);
                handler.activity.setHeaderVisible(true);
                // Reads the static pendingUrl when the runnable runs, not when it was created.
                handler.activity.updateTabIcons(WebActivity.pendingUrl);
                break;
            }
        }
    }
}
