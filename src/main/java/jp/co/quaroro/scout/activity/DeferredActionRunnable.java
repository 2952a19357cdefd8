/*
 * Runs one of several deferred UI steps, chosen by kind and applied to target, whose runtime type
 * must match kind. Kind 0 does nothing. Kind 1 treats target as a WebBridgeHandler and shows its
 * activity's header and footer again. Any other kind treats target as a WebCallbackHandler, hides
 * the transparent page's spinner and sets up the rate-this-app prompt.
 */
package jp.co.quaroro.scout.activity;

import android.view.View;

import jp.co.quaroro.scout.R;
import hotchemi.android.rate.AppRate;

final class DeferredActionRunnable implements Runnable {

    /**
     * run() casts this to the handler type that kind expects, so a mismatched pair throws
     * ClassCastException.
     */
    final Object target;
    public final int kind;

    public DeferredActionRunnable(final Object target, final int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (this.kind) {
        case 0:
            break;
        case 1:
            WebBridgeHandler host = (WebBridgeHandler) this.target;
            host.activity.setHeaderFooterVisible(true);
            host.activity.hideProgress();
            break;
        default:
            WebCallbackHandler cb = (WebCallbackHandler) this.target;
            View loading = ((TransparentWebActivity) cb.activity).findViewById(R.id.custom_progress);
            // The rating prompt is set up only when the spinner view exists in the current layout.
            if (null != loading) {
                loading.setVisibility(android.view.View.GONE);
                TransparentWebActivity activity = (TransparentWebActivity) cb.activity;
                // The library's default thresholds: 10 days, 10 launches, remind after 1 day.
                AppRate prompt = AppRate.with(activity);
                prompt.setInstallDays(10);
                prompt.setLaunchTimes(10);
                prompt.setRemindInterval(1);
                prompt.setOnClickButtonListener(new RateClickListener());
                prompt.setShowLaterButton(true);
                prompt.setShowNeverButton(true);
                prompt.setShowTitle(true);
                prompt.setCancelable(false);
                prompt.setDebug(false);
                // monitor() records this launch in the counters before the condition check below
                // reads them.
                prompt.monitor();
                AppRate.showRateDialogIfMeetsConditions(activity);
            }
            break;
        }
    }
}
