/*
 * Click handler for the coupon tab: it refills the shared parameter list with page=coupon, puts
 * the web base URL and the encoded query into the shared intent, records the page in
 * WebActivity.pendingUrl, starts the intent, cancels the activity's requests and logs a Repro
 * event. The busy flag is set first and not cleared here, so later clicks do nothing until other
 * code resets it.
 */
package jp.co.quaroro.scout.activity;

import android.content.Intent;
import android.view.View;

import util.Logger;
import util.StringUtils;

import io.repro.android.Repro;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.co.quaroro.scout.R;

import org.apache.http.message.BasicNameValuePair;

final class CouponTabClickListener2 implements View.OnClickListener {
    final TopActivity activity;
    /**
     * The list is shared, so each click clears it before adding its "page" entry.
     */
    final List params;
    final Intent intent;

    CouponTabClickListener2(TopActivity activity, List params, Intent intent) {
        this.activity = activity;
        this.params = params;
        this.intent = intent;
    }

    @Override
    public final void onClick(View view) {
        if (!this.activity.busy) {
            this.activity.busy = true;

            try {
                // ポストリクエスト
                params.clear();
                params.add(new BasicNameValuePair("page", "coupon"));

                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", activity.getString(R.string.web_url_base));
                // buildQuery can throw UnsupportedEncodingException; the rest of the try block is
                // then skipped and the error is only logged.
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(params));

                WebActivity.pendingUrl = "coupon";
                this.activity.startActivity(intent);

                this.activity.cancelRequests();

                //【レポアクションログ】
                Repro.track(this.activity.getResources().getString(R.string.repro_tab_coupon));

            } catch (UnsupportedEncodingException e) {
                Logger.error(null, e);
            }
        }
    }
}
