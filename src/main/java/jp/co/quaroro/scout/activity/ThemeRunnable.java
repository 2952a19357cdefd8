/*
 * Runnable chosen by mode. Mode 0 highlights the member-card tab on a WebActivity host. Other
 * modes send the saved design theme index to the page through callAppUserColor on a
 * WebBridgeHandler's activity.
 */
package jp.co.quaroro.scout.activity;

import android.content.Context;
import android.content.SharedPreferences;

import jp.co.quaroro.scout.R;

import util.StringUtils;

final class ThemeRunnable implements Runnable {
    public final int mode;
    final Object host;

    public ThemeRunnable(Object host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    public final void run() {
        switch (this.mode) {
            case 0:
                ((WebActivity) host).updateTabIcons("r-member_card");
                return;
            default: {
                WebActivity activity = ((WebBridgeHandler) this.host).activity;
                SharedPreferences pref = activity.getSharedPreferences("scout_pref", Context.MODE_PRIVATE);
                int colorIndex2 = activity.getResources().getInteger(R.integer.default_theme);
                // The stored value is used only when present; otherwise default_theme applies.
                if (pref.contains("design")) {
                    colorIndex2 = pref.getInt("design", colorIndex2);
                }
                int themeCount = activity.getResources().getInteger(R.integer.theme_count);
                // Only indices above theme_count fall back to the default. With a count of 5,
                // index 6 falls back, while 5 and negative values pass through unchanged.
                if (colorIndex2 > themeCount) {
                    colorIndex2 = activity.getResources().getInteger(R.integer.default_theme);
                }
                // buildJsCall builds the call string, and loading it in the WebView runs it on the
                // page.
                String url = StringUtils.buildJsCall("webviewAdaptor.callAppUserColor", String.valueOf(colorIndex2));
                ((WebBridgeHandler) this.host).activity.webView.loadUrl(url);
                return;
            }
        }
    }
}
