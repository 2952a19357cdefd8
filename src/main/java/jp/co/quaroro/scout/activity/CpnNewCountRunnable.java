/*
 * Hands webviewAdaptor.callTCpnNewCnt and the stored value to StringUtils.buildJsCall and loads
 * the result in the host activity's WebView.
 */
package jp.co.quaroro.scout.activity;

import util.StringUtils;

final class CpnNewCountRunnable implements Runnable {
    final WebBridgeHandler host;
    final String value;

    CpnNewCountRunnable(WebBridgeHandler webBridgeHandler, String value) {
        this.host = webBridgeHandler;
        this.value = value;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.host.activity.webView.loadUrl(StringUtils.buildJsCall("webviewAdaptor.callTCpnNewCnt", this.value));
    }
}
