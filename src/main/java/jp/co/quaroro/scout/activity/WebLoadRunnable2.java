/*
 * Drives the activity's WebView for one of two deferred steps: kind 0 passes the customer number
 * to webviewAdaptor.callAppId, and any other kind navigates to the coupon page.
 */
package jp.co.quaroro.scout.activity;

import jp.co.quaroro.scout.R;
import util.StringUtils;

final class WebLoadRunnable2 implements Runnable {

    final WebBridgeHandler owner;
    public final int kind;

    public WebLoadRunnable2(final WebBridgeHandler owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void run() {
        switch (this.kind) {
        case 0:
            final String param = this.owner.activity.appBean.getCstNo();
            final String script = StringUtils.buildJsCall("webviewAdaptor.callAppId", param);
            this.owner.activity.webView.loadUrl(script);
            break;
        case 1:
        default:
            // The query is appended with '?', so web_url_base must hold no query string of its
            // own.
            final String url = this.owner.activity.getString(R.string.web_url_base) + "?page=coupon";
            this.owner.activity.webView.loadUrl(url);
            break;
        }
    }

}
