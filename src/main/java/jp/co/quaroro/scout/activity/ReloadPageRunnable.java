/*
 * Shows the header, hides the footer, then loads the given URL in the host activity's WebView
 * exactly as passed, with no parameters added.
 */
package jp.co.quaroro.scout.activity;

final class ReloadPageRunnable implements Runnable {
    final WebBridgeHandler host;
    final String url;

    ReloadPageRunnable(WebBridgeHandler webBridgeHandler, String url) {
        this.host = webBridgeHandler;
        this.url = url;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.host.activity.setHeaderVisible(true);
        this.host.activity.setFooterVisible(false);
        this.host.activity.webView.loadUrl(this.url);
    }
}
