/*
 * Handles a JSON response received before showing a web page. It hides the spinner, takes the
 * first element of the returned array as an action for coupon registration and the sanpou badge,
 * and then loads the stored URL into the WebView.
 */
package jp.co.quaroro.scout.activity;

import android.view.View;

import org.json.JSONArray;

import app.network.ResponseCallback;
import util.Logger;

final class UrlResponseCallback implements ResponseCallback {

    final View progressView;
    final String url;
    final WebActivity webActivity;

    UrlResponseCallback(final WebActivity webActivity, final View progressView, final String url) {
        this.webActivity = webActivity;
        this.progressView = progressView;
        this.url = url;
    }

    @Override
    public void onResponse(int statusCode, final Object content) {
        String json = (String) content;
        try {
            if (null != progressView) {
                progressView.setVisibility(View.GONE);
            }
            // A finishing activity skips the parsing, but the finally block still loads the URL.
            if (!webActivity.isFinishing()) {
                JSONArray jsonArray = new JSONArray(json);
                String action = jsonArray.get(0).toString();
                webActivity.registerMessageCoupons(action);
                WebActivity.applySanpouBadge(webActivity, action);
            }
        } catch (Exception e) {
            // Malformed JSON or an empty array ends here, and the page load still follows.
            Logger.error("response error. msg:[" + e.getMessage() + "]", null);
        } finally {
            Logger.debug("loadUrl: " + url, null);
            // Runs on success and failure alike, so the page loads after any response that reaches
            // the try.
            webActivity.webView.loadUrl(url);
        }

    }

}
