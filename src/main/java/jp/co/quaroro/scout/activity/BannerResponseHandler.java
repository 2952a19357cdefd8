/*
 * Receives two kinds of server response and pushes each outcome into the UI. The single-argument
 * Volley listener turns a sidemenu_banners JSON array into BannerItem entries on a TopActivity,
 * then asks it to load the navigation header image. The two-argument ResponseCallback picks its
 * path by index. With 0 it handles a barcode lookup for a BarcodeScanActivity by opening a
 * WebActivity or showing an error dialog. With any other index it forwards a result code to a
 * WebBridgeHandler's page.
 */
package jp.co.quaroro.scout.activity;

import android.content.Intent;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.BarcodeUrlBean;
import jp.co.quaroro.scout.bean.ResultBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import banner.BannerItem;
import com.android.volley.Response;
import app.support.EnumCodes;
import app.dialog.ErrorDialogType;
import app.network.ResponseCallback;
import util.Logger;
import util.StringUtils;

final class BannerResponseHandler implements ResponseCallback, Response.Listener {
    /**
     * Selects the owner type the two-argument onResponse expects: 0 means a BarcodeScanActivity
     * and anything else a WebBridgeHandler; a mismatch fails with ClassCastException at the cast.
     */
    public final int index;
    /**
     * Held as Object and cast at each use; the Volley path always treats it as a TopActivity,
     * whatever the index.
     */
    final Object owner;

    public BannerResponseHandler(Object owner, int index) {
        this.index = index;
        this.owner = owner;
    }

    @Override // Response.Listener
    public final void onResponse(Object obj) {
        JSONObject jSONObject = (JSONObject) obj;
        try {
            // The list is refilled from each response; a missing key or field throws and stops the
            // loop, leaving banners already added and skipping the header image load.
            JSONArray jsonArray = jSONObject.getJSONArray("sidemenu_banners");
            ((TopActivity) this.owner).headerItems.clear();
            for (int i2 = 0; i2 < jsonArray.length(); i2++) {
                JSONObject banner = (JSONObject) jsonArray.get(i2);
                String imageUrl = banner.getString("image_url");
                String targetUrl = banner.getString("target_url");
                String name = banner.getString("name");
                BannerItem bannerItem = new BannerItem();
                bannerItem.imageUrl = imageUrl;
                bannerItem.targetUrl = targetUrl;
                bannerItem.name = name;
                ((TopActivity) this.owner).headerItems.add(bannerItem);
            }
            ((TopActivity) this.owner).loadNavHeaderImage();
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    @Override // network.ResponseCallback
    public final void onResponse(int i2, Object obj) {
        String str;
        if (this.index == 0) {
            BarcodeUrlBean barcodeUrlBean = (BarcodeUrlBean) obj;
            ErrorDialogType errorDialogType = ErrorDialogType.BARCODE_ERROR;
            View findViewById = ((BarcodeScanActivity) this.owner).findViewById(R.id.custom_progress);
            if (findViewById != null) {
                // The spinner is hidden whatever the response.
                findViewById.setVisibility(View.GONE);
            }
            // A null bean, or one that reports failure, skips to the NW_CONNECT dialog at the end
            // of this branch.
            if (barcodeUrlBean != null && barcodeUrlBean.isSuccess()) {
                // The result is acted on only while the activity's lifecycleState ranks below
                // level 4 under EnumCodes.normalizeLevel; at or above that level the response is
                // dropped with no navigation and no dialog.
                if (EnumCodes.normalizeLevel(((BarcodeScanActivity) this.owner).lifecycleState) < EnumCodes.normalizeLevel(4)) {
                    // All of these must hold to open the page: a non-empty URL, message code
                    // "1000", and getNenkiFlg, getOutletFlg and getExcludeFlg each returning
                    // exactly "0"; anything else shows BARCODE_ERROR.
                    if (!barcodeUrlBean.getUrl().isEmpty() && barcodeUrlBean.getMessageCode().equals("1000") && !barcodeUrlBean.getNenkiFlg().isEmpty() && barcodeUrlBean.getNenkiFlg().equals("0") && !barcodeUrlBean.getOutletFlg().isEmpty() && barcodeUrlBean.getOutletFlg().equals("0") && !barcodeUrlBean.getExcludeFlg().isEmpty() && barcodeUrlBean.getExcludeFlg().equals("0")) {
                        BarcodeScanActivity barcodeScanActivity = (BarcodeScanActivity) this.owner;
                        String url = barcodeUrlBean.getUrl();
                        String string = barcodeScanActivity.getString(R.string.default_url);
                        // The target is the default_url string, then the returned URL, then three
                        // tracking parameters; for a returned "p?id=5" it becomes default_url +
                        // "p?id=5&utm_source=bcd&utm_medium=bcd&utm_campaign=bcdscan", with the
                        // leading & joining the returned URL's own query.
                        StringBuilder sb = new StringBuilder();
                        sb.append(string);
                        sb.append(url);
                        sb.append("&");
                        sb.append("utm_source");
                        sb.append("=");
                        sb.append("bcd");
                        sb.append("&");
                        sb.append("utm_medium");
                        sb.append("=");
                        sb.append("bcd");
                        sb.append("&");
                        sb.append("utm_campaign");
                        sb.append("=");
                        sb.append("bcdscan");
                        String sb2 = sb.toString();
                        Intent intent = new Intent(barcodeScanActivity.getApplication(), WebActivity.class);
                        // The list stays empty, so the whole address travels in WEB_ACCESS_URL and
                        // WEB_ACCESS_PARAM holds whatever buildQuery yields for no pairs.
                        ArrayList arrayList = new ArrayList();
                        try {
                            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", sb2);
                            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(arrayList));
                            intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
                            barcodeScanActivity.startActivity(intent);
                            return;
                        } catch (UnsupportedEncodingException e2) {
                            Logger.error(null, e2);
                            barcodeScanActivity.errorDialog.show(ErrorDialogType.INTERNAL, barcodeScanActivity.getSupportFragmentManager());
                            return;
                        }
                    }
                    ((BarcodeScanActivity) this.owner).errorDialog.show(errorDialogType, ((BarcodeScanActivity) this.owner).getSupportFragmentManager());
                    return;
                }
                return;
            }
            ((BarcodeScanActivity) this.owner).errorDialog.show(ErrorDialogType.NW_CONNECT, ((BarcodeScanActivity) this.owner).getSupportFragmentManager());
        } else {
            ResultBean resultBean = (ResultBean) obj;
            if (resultBean != null) {
                str = resultBean.getResult();
            } else {
                // A null ResultBean is reported to the page as "-1", so the script call always
                // receives a value.
                str = "-1";
            }
            ((WebBridgeHandler) this.owner).activity.webView.loadUrl(StringUtils.buildJsCall("webviewAdaptor.callStampTransComp", str));
        }
    }
}
