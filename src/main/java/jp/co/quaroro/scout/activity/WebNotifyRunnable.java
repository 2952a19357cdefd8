/*
 * Passes an integer to a page script in the activity's WebView: kind 0 calls
 * webviewAdaptor.callThemeColor and any other kind webviewAdaptor.callStampAnimation.
 */
package jp.co.quaroro.scout.activity;

import util.StringUtils;

final class WebNotifyRunnable implements Runnable {

    final int value;
    final WebBridgeHandler owner;
    public final int kind;

    /**
     * The value comes before the type in the arguments; run() sends it as its decimal string, so 3
     * becomes "3".
     */
    public WebNotifyRunnable(final WebBridgeHandler owner, final int arg, final int type) {
        this.kind = type;
        this.owner = owner;
        this.value = arg;
    }

    @Override
    public void run() {
        switch (this.kind) {
        case 0:
            owner.activity.webView.loadUrl(StringUtils.buildJsCall("webviewAdaptor.callThemeColor", String.valueOf(value)));
            break;
        case 1:
        default:
            owner.activity.webView.loadUrl(StringUtils.buildJsCall("webviewAdaptor.callStampAnimation", String.valueOf(value)));
            break;
        }

    }
}
