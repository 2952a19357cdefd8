/*
 * Runnable holding a stamp id; when run, it builds a JavaScript call to
 * webviewAdaptor.callStampAnimation with that id via StringUtils.buildJsCall and loads it into the
 * activity's web view.
 */
package jp.co.quaroro.scout.activity;

import util.StringUtils;

final class CallStampAnimationRunnable implements Runnable {
    final WebBridgeHandler webViewHolder;
    final String stampId;

    CallStampAnimationRunnable(WebBridgeHandler webViewHolder, String stampId) {
        this.webViewHolder = webViewHolder;
        this.stampId = stampId;
    }

    @Override
    public final void run() {
        webViewHolder.activity.webView.loadUrl(
                StringUtils.buildJsCall("webviewAdaptor.callStampAnimation", stampId)
        );
    }
}
