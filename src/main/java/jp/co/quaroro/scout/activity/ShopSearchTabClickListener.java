/*
 * Click handler for the shop search tab: it refills the shared parameter list with
 * page=r-shop_search, sets the redirect base URL, the encoded query and a no-footer flag on the
 * shared intent, records the page in WebActivity.pendingUrl and starts the intent, then cancels
 * the activity's requests and logs a Repro event. Clicks are ignored while the activity's busy
 * flag is set.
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

final class ShopSearchTabClickListener implements View.OnClickListener {
    final TopActivity activity;
    final List params;
    final Intent intent;

    ShopSearchTabClickListener(TopActivity activity, List params, Intent intent) {
        this.activity = activity;
        this.params = params;
        this.intent = intent;
    }

    @Override
    public final void onClick(View view) {
        if (!this.activity.busy) {
            this.activity.busy = true;

            try {
                //ポストリクエスト
                params.clear();
                params.add(new BasicNameValuePair("page", "r-shop_search"));

                //ポストデータはUrl,パラメータなどに移す
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", activity.getString(R.string.redirect_url_base));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(params));

                //フッターを表示しない
                intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);

                // Set just before startActivity, so the static value already names the page when
                // the intent is started.
                WebActivity.pendingUrl = "r-shop_search";
                activity.startActivity(intent);

                this.activity.cancelRequests();

                //【レポアクションログ】
                Repro.track(this.activity.getString(R.string.repro_tab_shop_search));

            } catch (UnsupportedEncodingException e) {
                Logger.error(null, e);
            }
        }
    }
}
