/*
 * Scroll listener for the web view that allows pull-to-refresh only while the coupon list page is
 * shown and scrolled to the very top; on any other page it turns refresh off and also stops a
 * running refresh spinner.
 */
package jp.co.quaroro.scout.activity;

import android.view.ViewTreeObserver;

final class CouponScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final WebCallbackHandler webActivityRef;
    final String pageUrl;

    CouponScrollListener(WebCallbackHandler webActivityRef, String pageUrl) {
        this.webActivityRef = webActivityRef;
        this.pageUrl = pageUrl;
    }

    /** The coupon list page itself: its "page" parameter is exactly "coupon" (not "coupon_de"). */
    static boolean isCouponPage(String url) {
        // matches() must cover the whole URL: "x?a=1&page=coupon#top" passes, while
        // "x?page=coupon_de" fails because only &, # or the end may follow "coupon".
        return url.matches(".*[?&]page=coupon([&#].*)?");
    }

    @Override
    public final void onScrollChanged() {
        if (isCouponPage(this.pageUrl)) {
            if (((WebActivity) this.webActivityRef.activity).webView.getScrollY() == 0) {
                ((WebActivity) this.webActivityRef.activity).swipeRefresh.setEnabled(true);
            } else {
                ((WebActivity) this.webActivityRef.activity).swipeRefresh.setEnabled(false);
            }
        } else {
            ((WebActivity) this.webActivityRef.activity).swipeRefresh.setEnabled(false);
            ((WebActivity) this.webActivityRef.activity).swipeRefresh.setRefreshing(false);
        }
    }
}
