/*
 * Runs one of three actions chosen by index. With 0 it sends page to webviewAdaptor.callToken.
 * With 1 it encrypts the customer number, UUID and page with CryptoHelper.encryptStored, then
 * opens ec_stamp_cpn_url with the URL-encoded result as appc. Any other index treats the host as a
 * WebActivity, stores page as currentPage, and copies the WebView title into the header.
 */
package jp.co.quaroro.scout.activity;

import java.net.URLEncoder;

import jp.co.quaroro.scout.R;

import app.support2.CryptoHelper;
import util.Logger;
import util.StringUtils;

final class PageChangeRunnable implements Runnable {
    public final int index;
    /**
     * A WebBridgeHandler for index 0 and 1 and a WebActivity otherwise; a mismatch fails at the
     * cast.
     */
    final Object host;
    final String page;

    public PageChangeRunnable(Object host, String page, int index) {
        this.index = index;
        this.host = host;
        this.page = page;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.index != 0) {
            if (this.index == 1) {
                try {
                    String source = ((WebBridgeHandler) this.host).activity.appBean.getCstNo() + ((WebBridgeHandler) this.host).activity.appBean.getUuid() + this.page;
                    String encryptStored = CryptoHelper.encryptStored(((WebBridgeHandler) this.host).activity.getApplicationContext(), source);
                    ((WebBridgeHandler) this.host).activity.webView.loadUrl(((WebBridgeHandler) this.host).activity.getString(R.string.ec_stamp_cpn_url) + "?appc=" + URLEncoder.encode(encryptStored, "UTF-8"));
                    return;
                } catch (Exception e2) {
                    Logger.error(null, e2);
                    return;
                }
            }
            Logger.debug("onChangePage : " + this.page, null);
            ((WebActivity) this.host).currentPage = this.page;
            String title = ((WebActivity) this.host).webView.getTitle();
            // An empty title leaves the header text as it was.
            if (!StringUtils.isEmpty(title)) {
                ((WebActivity) this.host).setHeaderTitle(title);
            }
            return;
        }
        ((WebBridgeHandler) this.host).activity.webView.loadUrl(StringUtils.buildJsCall("webviewAdaptor.callToken", this.page));
    }
}
