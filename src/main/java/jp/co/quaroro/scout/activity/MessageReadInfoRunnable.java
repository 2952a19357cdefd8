/*
 * Converts the message id to its decimal string and loads the StringUtils.buildJsCall result for
 * webviewAdaptor.callMessReadInfo in the host activity's WebView.
 */
package jp.co.quaroro.scout.activity;

import util.StringUtils;

final class MessageReadInfoRunnable implements Runnable {
    final WebBridgeHandler host;
    final int messageId;

    MessageReadInfoRunnable(WebBridgeHandler webBridgeHandler, int messageId) {
        this.host = webBridgeHandler;
        this.messageId = messageId;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.host.activity.webView.loadUrl(StringUtils.buildJsCall("webviewAdaptor.callMessReadInfo", String.valueOf(this.messageId)));
    }
}
