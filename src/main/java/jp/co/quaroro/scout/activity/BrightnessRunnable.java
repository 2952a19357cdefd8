/*
 * Runs one of two UI actions on the host's activity, chosen by index. With 0 it sets window
 * brightness to full and records that in isBrightnessChanged. Any other index sends "OK" to
 * webviewAdaptor.callStusRecvedEncAppId on its WebView.
 */
package jp.co.quaroro.scout.activity;

import android.view.WindowManager;

import util.StringUtils;

final class BrightnessRunnable implements Runnable {
    public final int index;
    final WebBridgeHandler host;

    public BrightnessRunnable(WebBridgeHandler webBridgeHandler, int index) {
        this.index = index;
        this.host = webBridgeHandler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (this.index == 0) {
            this.host.activity.isBrightnessChanged = true;
            WindowManager.LayoutParams attributes = this.host.activity.getWindow().getAttributes();
            attributes.screenBrightness = 1.0f;
            this.host.activity.getWindow().setAttributes(attributes);
        } else {
            this.host.activity.webView.loadUrl(StringUtils.buildJsCall("webviewAdaptor.callStusRecvedEncAppId", "OK"));
        }
    }
}
