/*
 * Runs one of two back actions chosen by index. With 0 it shows the BarcodeScanActivity's
 * scanHelper. Any other index moves the WebBridgeHandler's WebView back one page, or finishes its
 * activity when no history is left.
 */
package jp.co.quaroro.scout.activity;

import util.Logger;

final class CallBackRunnable implements Runnable {
    public final int index;
    /**
     * Cast to BarcodeScanActivity or WebBridgeHandler according to index, so the two must match.
     */
    final Object target;

    public CallBackRunnable(Object target, int index) {
        this.index = index;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.index != 0) {
            if (((WebBridgeHandler) this.target).activity.webView.canGoBack()) {
                Logger.debug("callBackPage::goBack()", null);
                ((WebBridgeHandler) this.target).activity.webView.goBack();
                return;
            }
            Logger.debug("callBackPage::finish()", null);
            ((WebBridgeHandler) this.target).activity.finish();
            return;
        }
        ((BarcodeScanActivity) this.target).scanHelper.show(((BarcodeScanActivity) this.target).getSupportFragmentManager());
    }
}
