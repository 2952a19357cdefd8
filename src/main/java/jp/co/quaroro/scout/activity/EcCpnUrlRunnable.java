/*
 * Runs one of two WebView loads chosen by index. With 0 it passes param to
 * webviewAdaptor.callEncAppId. Any other index encrypts the customer number, UUID and param with
 * CryptoHelper.encryptStored, then opens ec_cpn_url with the URL-encoded result as appsc.
 */
package jp.co.quaroro.scout.activity;

import java.net.URLEncoder;

import jp.co.quaroro.scout.R;

import app.support2.CryptoHelper;
import util.Logger;
import util.StringUtils;

final class EcCpnUrlRunnable implements Runnable {
    public final int index;
    final WebBridgeHandler host;
    final String param;

    public EcCpnUrlRunnable(WebBridgeHandler webBridgeHandler, String param, int index) {
        this.index = index;
        this.host = webBridgeHandler;
        this.param = param;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.index != 0) {
            try {
                // The three parts are joined with no separator in this order; any exception while
                // building, encrypting or encoding is only logged, and nothing is loaded.
                String source = this.host.activity.appBean.getCstNo() + this.host.activity.appBean.getUuid() + this.param;
                String encryptStored = CryptoHelper.encryptStored(this.host.activity.getApplicationContext(), source);
                this.host.activity.webView.loadUrl(this.host.activity.getString(R.string.ec_cpn_url) + "?appsc=" + URLEncoder.encode(encryptStored, "UTF-8"));
            } catch (Exception e2) {
                Logger.error(null, e2);
            }
        } else {
            this.host.activity.webView.loadUrl(StringUtils.buildJsCall("webviewAdaptor.callEncAppId", this.param));
        }
    }
}
