/*
 * Handles a tap whose meaning depends on index. With 0 the owner is a BarcodeScanActivity, and the
 * tap opens a WebActivity on web_url_base with page=barcode_scan_usage and no footer, then records
 * a Repro event. Any other index treats the owner as a WebActivity and, unless it is busy, marks
 * it busy and top-level. It then loads the r-shop_search page, updates the tab icons and header,
 * and records the tab event.
 */
package jp.co.quaroro.scout.activity;

import android.content.Intent;
import android.view.View;

import io.repro.android.Repro;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.co.quaroro.scout.R;

import org.apache.http.message.BasicNameValuePair;

import app.activity.BaseActivity;
import app.dialog.ErrorDialogType;
import util.Logger;
import util.StringUtils;

final class BarcodeUsageClickListener implements View.OnClickListener {
    public final int index;
    final BaseActivity activity;

    public BarcodeUsageClickListener(BaseActivity baseActivity, int index) {
        this.index = index;
        this.activity = baseActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        if (this.index != 0) {
            // While busy is true the tap is ignored; this listener sets the flag but never clears
            // it.
            if (!((WebActivity) this.activity).busy) {
                ((WebActivity) this.activity).busy = true;
                ((WebActivity) this.activity).isTopPage = true;
                ((WebActivity) this.activity).lastUrl = ((WebActivity) this.activity).getString(R.string.redirect_url_base) + "?page=r-shop_search";
                ((WebActivity) this.activity).webView.loadUrl(((WebActivity) this.activity).lastUrl);
                ((WebActivity) this.activity).updateTabIcons("r-shop_search");
                ((WebActivity) this.activity).setHeaderVisible(true);
                Repro.track(((WebActivity) this.activity).getString(R.string.repro_tab_shop_search));
                return;
            }
            return;
        }
        Intent intent = new Intent(((BarcodeScanActivity) this.activity).getApplication(), WebActivity.class);
        ArrayList arrayList = new ArrayList();
        try {
            arrayList.add(new BasicNameValuePair("page", "barcode_scan_usage"));
            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", ((BarcodeScanActivity) this.activity).getString(R.string.web_url_base));
            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(arrayList));
            intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
            ((BarcodeScanActivity) this.activity).startActivity(intent);
            Repro.track(((BarcodeScanActivity) this.activity).getResources().getString(R.string.repro_barcode_usage));
        } catch (UnsupportedEncodingException e2) {
            Logger.error(null, e2);
            ((BarcodeScanActivity) this.activity).errorDialog.show(ErrorDialogType.INTERNAL, ((BarcodeScanActivity) this.activity).getSupportFragmentManager());
        }
    }
}
