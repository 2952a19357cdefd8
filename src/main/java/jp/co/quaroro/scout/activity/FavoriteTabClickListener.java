/*
 * Click handler for the favorites tab that picks a page by membership: a saved member login for
 * the current cstNo gives r-favorite, otherwise r-favorite_cookie. The chosen name goes both into
 * the cleared shared parameter list and into WebActivity.pendingUrl; the intent then gets the
 * redirect base URL, the encoded query and a no-footer flag before it is started, after which
 * requests are cancelled and a Repro event is logged.
 */
package jp.co.quaroro.scout.activity;

import android.content.Intent;
import android.view.View;

import app.support2.CryptoHelper;
import util.Logger;
import util.StringUtils;

import io.repro.android.Repro;

import java.io.UnsupportedEncodingException;
import java.util.List;

import jp.co.quaroro.scout.R;

import org.apache.http.message.BasicNameValuePair;

final class FavoriteTabClickListener implements View.OnClickListener {
    final TopActivity activity;
    final List params;
    final Intent intent;

    FavoriteTabClickListener(TopActivity activity, List params, Intent intent) {
        this.activity = activity;
        this.params = params;
        this.intent = intent;
    }


    @Override
    public final void onClick(View view) {
        if (!this.activity.busy) {
            this.activity.busy = true;

            // CryptoHelper.hasMemberLogin is given the application context and the session's
            // cstNo; its answer alone decides which of the two pages is opened.
            boolean isRegistered = CryptoHelper.hasMemberLogin(this.activity.getApplicationContext(), this.activity.appBean.getCstNo());

            try {

                // 登録状態によって表示するページを切り替える
                params.clear();
                if (isRegistered) {
                    params.add(new BasicNameValuePair("page", "r-favorite"));
                    WebActivity.pendingUrl = "r-favorite";

                } else {
                    params.add(new BasicNameValuePair("page", "r-favorite_cookie"));
                    WebActivity.pendingUrl = "r-favorite_cookie";
                }

                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", activity.getString(R.string.redirect_url_base));
                intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(params));
                intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
                activity.startActivity(intent);

                this.activity.cancelRequests();

                //【レポアクションログ】
                Repro.track(this.activity.getString(R.string.repro_tab_favorite));

            } catch (UnsupportedEncodingException e) {
                Logger.error(null, e);
            }

        }
    }
}
