/*
 * Sends one color index, fixed at construction, to the TransparentWebActivity page. It loads the
 * callAppUserColor call string built by buildJsCall into that activity's WebView.
 */
package jp.co.quaroro.scout.activity;

import util.StringUtils;

final class UserColorRunnable implements Runnable {
    final int colorIndex;
    final WebCallbackHandler host;

    UserColorRunnable(WebCallbackHandler callbackHandler, int colorIndex) {
        this.host = callbackHandler;
        this.colorIndex = colorIndex;
    }

    public final void run() {
        String script = StringUtils.buildJsCall("webviewAdaptor.callAppUserColor", String.valueOf(this.colorIndex));
        ((TransparentWebActivity) this.host.activity).webView.loadUrl(script);
    }
}
