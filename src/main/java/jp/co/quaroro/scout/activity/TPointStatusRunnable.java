/*
 * Hands webviewAdaptor.callTPointStatus and both stored values, in that order, to
 * StringUtils.buildJsCall and loads the result in the host activity's WebView.
 */
package jp.co.quaroro.scout.activity;

import util.StringUtils;

final class TPointStatusRunnable implements Runnable {
    final WebBridgeHandler host;
    final String value1;
    final String value2;

    TPointStatusRunnable(WebBridgeHandler webBridgeHandler, String value1, String value2) {
        this.host = webBridgeHandler;
        this.value1 = value1;
        this.value2 = value2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.host.activity.webView.loadUrl(StringUtils.buildJsCall("webviewAdaptor.callTPointStatus", this.value1, this.value2));
    }
}
