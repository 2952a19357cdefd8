package jp.co.quaroro.scout.activity;

import android.view.View;

import jp.co.quaroro.scout.R;
import rating.RatePrompt;

final class DeferredActionRunnable implements Runnable {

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
            host.activity.refreshTagManager();
            break;
        default:
            WebCallbackHandler cb = (WebCallbackHandler) this.target;
            View loading = ((TransparentWebActivity) cb.activity).findViewById(R.id.custom_progress);
            if (null != loading) {
                loading.setVisibility(android.view.View.GONE);
                TransparentWebActivity activity = (TransparentWebActivity) cb.activity;
                RatePrompt prompt = RatePrompt.with(activity);
                prompt.setInstallDays();
                prompt.setLaunchTimes();
                prompt.setRemindInterval();
                prompt.setOnClickButtonListener(new RateClickListener());
                prompt.setShowLaterButton();
                prompt.setShowNeverButton();
                prompt.setShowTitle();
                prompt.setCancelable();
                prompt.setDebug();
                prompt.monitor();
                RatePrompt.with(activity).showRateDialogIfMeetsConditions(activity);
            }
            break;
        }
    }
}
