/*
 * When the finger lifts off the TopActivity member dialog, starts a WebActivity for the relogin
 * page. The redirect base URL and a query built from page=r-login are passed as extras, with
 * WEB_FOOTER false. It then cancels the TopActivity's pending requests, tracks a Repro event and
 * dismisses the dialog.
 */
package jp.co.quaroro.scout.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import io.repro.android.Repro;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.co.quaroro.scout.R;

import org.apache.http.message.BasicNameValuePair;

import util.Logger;
import util.StringUtils;

final class ReloginTouchListener implements View.OnTouchListener {
    final TopActivity activity;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Intent intent = new Intent(this.activity.getApplication(), WebActivity.class);
            ArrayList nameValuePairs = new ArrayList<>();

            try {
                // ポストパラメータの作成
                nameValuePairs.add(new BasicNameValuePair("page", "r-login"));
                intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", this.activity.getString(R.string.redirect_url_base));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(nameValuePairs));
                this.activity.startActivity(intent);
                // Requests are cancelled only after the new screen has been started.
                this.activity.cancelRequests();
                Repro.track(this.activity.getString(R.string.repro_relogin));
            } catch (UnsupportedEncodingException e) {
                // If building the query fails, nothing is started, but the dialog is still
                // dismissed below.
                Logger.error(null, e);
            }

            // Clears the flag before dismissing, on both the success and failure paths.
            activity.memberDialogShowing = false;
            this.activity.memberDialog.dismiss();
        }
        // Every touch event is consumed, not just ACTION_UP.
        return true;
    }

    ReloginTouchListener(TopActivity activity) {
        this.activity = activity;
    }
}
