/*
 * Hands webviewAdaptor.callAppVersion and the stored value to StringUtils.buildJsCall, then loads
 * the result into the WebView of the host's activity so the page receives that value.
 */
package jp.co.quaroro.scout.activity;

import util.StringUtils;

final class AppVersionRunnable implements Runnable {
    final WebBridgeHandler host;
    final String value;

    AppVersionRunnable(WebBridgeHandler webBridgeHandler, String value) {
        this.host = webBridgeHandler;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.host.activity.webView.loadUrl(StringUtils.buildJsCall("webviewAdaptor.callAppVersion", this.value));
    }
}
