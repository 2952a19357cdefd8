/*
 * Click handler whose int type picks the action. Type 0 serves the shitate menu button bound by
 * TopInitRunnable: it reaches TopActivity through that runnable's owner field and opens the
 * shitate_url string in an external viewer. Any other type treats the owner as the TopActivity
 * itself and opens the item search page in WebActivity with a fresh parameter list, the redirect
 * base URL and no footer. Both routes do nothing while the busy flag is set, and set it before
 * acting.
 */
package jp.co.quaroro.scout.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import util.Logger;
import util.StringUtils;

import io.repro.android.Repro;

import java.util.ArrayList;
import java.util.List;

import jp.co.quaroro.scout.R;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class MenuClickListener implements View.OnClickListener {
    public final int type;
    final Object owner;

    public MenuClickListener(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                // The owner here is a TopInitRunnable, as passed by its run method, so two casts
                // are needed to reach the activity.
                final TopActivity top_activity = (TopActivity) ((TopInitRunnable) owner).owner;
                if (!top_activity.busy) {
                    top_activity.busy = true;

                    //【レポアクションログ】
                    Repro.track(top_activity.getString(R.string.repro_menu_shitate));

                    String shitateUrl = top_activity.getString(R.string.shitate_url);

                    // ACTION_VIEW with the parsed URI lets the system choose an app, such as a
                    // browser, to show the page.
                    Intent actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(shitateUrl));
                    top_activity.startActivity(actionIntent);
                }
                break;
            }
            default: {
                final TopActivity top_activity = (TopActivity) owner;
                if (!top_activity.busy) {
                    top_activity.busy = true;
                    Intent intent = new Intent(top_activity.getApplication(), WebActivity.class);

                    //ポストリクエスト
                    List<NameValuePair> postData = new ArrayList<>();

                    // Every exception is caught here, not only encoding failures, so any failure
                    // in building or starting the intent is just logged.
                    try {
                        postData.add(new BasicNameValuePair("page", "r-item_search"));
                        postData.add(new BasicNameValuePair("bcb", "on"));

                        //ポストデータはUrl,パラメータなどに移す
                        intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", top_activity.getString(R.string.redirect_url_base));
                        intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(postData));

                        intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
                        top_activity.startActivity(intent);

                        //【レポアクションログ】
                        Repro.track(top_activity.getResources().getString(R.string.repro_hone_search));

                    } catch (Exception e) {
                        Logger.error(null, e);
                    }
                }
                break;
            }
        }
    }
}
