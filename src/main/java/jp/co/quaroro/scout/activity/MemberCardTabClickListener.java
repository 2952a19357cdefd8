/*
 * Click handler for the member card tab with three outcomes. A saved member login for the current
 * cstNo opens r-member_card through the redirect base URL; without one, an empty QCM token from
 * userStore leads to the dummy member dialog, and a non-empty token opens signup_member_qcm
 * through the web base URL. Both page routes hide the header, record the page in
 * WebActivity.pendingUrl, start the shared intent, cancel requests and log the same Repro key; the
 * dialog route logs a separate key.
 */
package jp.co.quaroro.scout.activity;

import androidx.core.view.GravityCompat;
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

final class MemberCardTabClickListener implements View.OnClickListener {
    final TopActivity activity;
    final List params;
    final Intent intent;

    MemberCardTabClickListener(TopActivity activity, List params, Intent intent) {
        this.activity = activity;
        this.params = params;
        this.intent = intent;
    }

    @Override
    public final void onClick(View view) {
        if (!this.activity.busy) {
            this.activity.busy = true;

            // CryptoHelper.hasMemberLogin decides with the application context and the session's
            // cstNo; true means a registered member, who is shown the barcode card page.
            if (CryptoHelper.hasMemberLogin(this.activity.getApplicationContext(), this.activity.appBean.getCstNo())) {
                //正会員はバーコード表示

                try {
                    //ポストリクエスト
                    params.clear();
                    params.add(new BasicNameValuePair("page", "r-member_card"));

                    //ヘッダーを表示しない
                    intent.putExtra("jp.co.quaroro.scout.WEB_HEADER", false);

                    intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", activity.getString(R.string.redirect_url_base));
                    intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(params));

                    WebActivity.pendingUrl = "r-member_card";
                    this.activity.startActivity(intent);

                    this.activity.cancelRequests();

                    //【レポアクションログ】
                    String repro_key = this.activity.getResources().getString(R.string.repro_tab_member_ship);
                    Repro.track(repro_key);

                } catch (UnsupportedEncodingException e) {
                    // If the query cannot be encoded, the intent is not started and the error is
                    // only logged.
                    Logger.error(null, e);
                }

            } else {
                //正会員未登録はダミー画面
                if (this.activity.userStore.getQcmToken().equals("")) {

                    // The navigation drawer is closed first if it is open, so the dialog appears
                    // with the drawer shut.
                    if (this.activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        this.activity.drawerLayout.closeDrawer(GravityCompat.START);
                    }

                    //【レポアクションログ】
                    Repro.track(this.activity.getString(R.string.repro_tab_dummy_member_ship));

                    //ダミーのダイアログ
                    this.activity.showMemberDialog();

                } else {

                    try {
                        //ポストリクエスト
                        params.add(new BasicNameValuePair("page", "signup_member_qcm"));

                        intent.putExtra("jp.co.quaroro.scout.WEB_HEADER", false);

                        // Unlike the member card route, this page is loaded from web_url_base
                        // rather than redirect_url_base.
                        intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", activity.getString(R.string.web_url_base));
                        intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(params));

                        WebActivity.pendingUrl = "signup_member_qcm";
                        this.activity.startActivity(intent);

                        this.activity.cancelRequests();

                        //【レポアクションログ】
                        String repro_key = this.activity.getResources().getString(R.string.repro_tab_member_ship);
                        Repro.track(repro_key);

                    } catch (UnsupportedEncodingException e) {
                        Logger.error(null, e);
                    }
                }
            }
        }
    }
}
