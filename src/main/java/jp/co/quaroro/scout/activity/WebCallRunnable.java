/*
 * Invokes a page script in the activity's WebView through StringUtils.buildJsCall: kind 0 calls
 * webviewAdaptor.callAppUserGender and any other kind webviewAdaptor.callLoginStatus, both with
 * param.
 */
package jp.co.quaroro.scout.activity;

import util.StringUtils;

final class WebCallRunnable implements Runnable {

    final WebBridgeHandler owner;
    final String param;
    public final int kind;

    public WebCallRunnable(final WebBridgeHandler owner, final String param, final int kind) {
        this.kind = kind;
        this.owner = owner;
        this.param = param;
    }

    /**
     * Touches a WebView, so run() must execute on the UI thread.
     */
    @Override
    public void run() {
        String script = null;
        switch (this.kind) {
        case 0:
            script = StringUtils.buildJsCall("webviewAdaptor.callAppUserGender", this.param);
            this.owner.activity.webView.loadUrl(script);
            break;
        case 1:
        default:
            script = StringUtils.buildJsCall("webviewAdaptor.callLoginStatus", this.param);
            this.owner.activity.webView.loadUrl(script);
            break;
        }
    }
}
