/*
 * Handles two taps chosen by index. With 0, on a BarcodeScanActivity, it opens a WebActivity at
 * redirect_url_base with page=r-item_search, bcb=on and bcv=on and no footer, then records the
 * manual-entry Repro event. Any other index, on a non-busy WebActivity, marks it busy and
 * top-level and then branches on the user's qcm token. With no token it loads the login page in
 * place; otherwise it restarts WebActivity on the r-qcm_menu page.
 */
package jp.co.quaroro.scout.activity;

import android.content.Intent;
import android.view.View;

import io.repro.android.Repro;

import java.util.ArrayList;

import jp.co.quaroro.scout.R;

import org.apache.http.message.BasicNameValuePair;

import app.activity.BaseActivity;
import app.dialog.ErrorDialogType;
import util.Logger;
import util.StringUtils;

final class QcmClickListener implements View.OnClickListener {
    public final int index;
    /**
     * Cast to BarcodeScanActivity for index 0 and to WebActivity otherwise.
     */
    final BaseActivity activity;

    public QcmClickListener(BaseActivity baseActivity, int index) {
        this.index = index;
        this.activity = baseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.index != 0) {
            if (!((WebActivity) this.activity).busy) {
                ((WebActivity) this.activity).busy = true;
                ((WebActivity) this.activity).isTopPage = true;
                // An empty getQcmToken loads the login page in the same WebView with the header
                // shown and the footer hidden, while the tab icon still selects r-qcm_menu.
                if (((WebActivity) this.activity).userState.getQcmToken().equals("")) {
                    ((WebActivity) this.activity).lastUrl = ((WebActivity) this.activity).getString(R.string.redirect_url_base) + "?page=r-qcm_login_param";
                    Repro.track(((WebActivity) this.activity).getString(R.string.repro_tab_qcm_login));
                    ((WebActivity) this.activity).webView.loadUrl(((WebActivity) this.activity).lastUrl);
                    ((WebActivity) this.activity).updateTabIcons("r-qcm_menu");
                    ((WebActivity) this.activity).setHeaderVisible(true);
                    ((WebActivity) this.activity).setFooterVisible(false);
                    return;
                }
                // The event is tracked before the intent is built, so it is recorded even if
                // building the query fails.
                Repro.track(((WebActivity) this.activity).getString(R.string.repro_tab_qcm));
                Intent intent = new Intent(((WebActivity) this.activity).getApplication(), WebActivity.class);
                ArrayList arrayList = new ArrayList();
                try {
                    arrayList.add(new BasicNameValuePair("page", "r-qcm_menu"));
                    intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", ((WebActivity) this.activity).getString(R.string.redirect_url_base));
                    intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(arrayList));
                    intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
                    ((WebActivity) this.activity).finish();
                    ((WebActivity) this.activity).startActivity(intent);
                } catch (Exception e2) {
                    Logger.error(null, e2);
                    ((WebActivity) this.activity).dialogManager.show(ErrorDialogType.INTERNAL, ((WebActivity) this.activity).getSupportFragmentManager());
                }
            }
        } else {
            Intent intent2 = new Intent(((BarcodeScanActivity) this.activity).getApplication(), WebActivity.class);
            ArrayList arrayList2 = new ArrayList();
            try {
                arrayList2.add(new BasicNameValuePair("page", "r-item_search"));
                arrayList2.add(new BasicNameValuePair("bcb", "on"));
                arrayList2.add(new BasicNameValuePair("bcv", "on"));
                intent2.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", ((BarcodeScanActivity) this.activity).getString(R.string.redirect_url_base));
                intent2.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(arrayList2));
                intent2.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
                ((BarcodeScanActivity) this.activity).startActivity(intent2);
                Repro.track(((BarcodeScanActivity) this.activity).getResources().getString(R.string.repro_barcode_manual));
            } catch (Exception e3) {
                Logger.error(null, e3);
            }
        }
    }
}
