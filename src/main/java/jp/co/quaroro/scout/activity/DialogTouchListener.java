/*
 * Touch handler that closes a member dialog when the finger lifts, chosen by mode. Mode 0 on a
 * TopActivity also clears its showing flag. Other modes on a WebActivity also mark the top page,
 * load the relogin page through the redirect URL and track a Repro event.
 */
package jp.co.quaroro.scout.activity;

import android.view.MotionEvent;
import android.view.View;

import io.repro.android.Repro;

import jp.co.quaroro.scout.R;

import app.activity.BaseActivity;

final class DialogTouchListener implements View.OnTouchListener {
    public final int mode;
    final BaseActivity host;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (mode) {
            case 0: {
                TopActivity activity = (TopActivity) host;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    activity.memberDialogShowing = false;
                    activity.memberDialog.dismiss();
                }
                // Returns true for every event, so down and move events are consumed too and only
                // ACTION_UP acts.
                return true;
            }
            default: {
                WebActivity activity = (WebActivity) host;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    activity.memberDialog.dismiss();
                    activity.isMemberDialogShown = false;
                    activity.isTopPage = true;
                    String str = activity.getString(R.string.redirect_url_base) + "?page=r-login";
                    activity.webView.loadUrl(str);
                    Repro.track(activity.getString(R.string.repro_relogin));
                }
                // Consumes every event, as mode 0 does.
                return true;
            }
        }
    }

    public DialogTouchListener(BaseActivity activity, int mode) {
        this.mode = mode;
        this.host = activity;
    }
}
