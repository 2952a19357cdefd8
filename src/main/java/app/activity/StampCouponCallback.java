/*
 * Reacts to the result of a stamp-coupon request and does nothing unless the reply succeeds. A
 * result equal to formatted scale value 4 triggers another stamp and bonus request. A result equal
 * to value 5 records an analytics event and opens a transparent web screen on the stamp page. Any
 * other result is ignored.
 */
package app.activity;

import android.content.Intent;

import io.repro.android.Repro;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.activity.TransparentWebActivity;
import jp.co.quaroro.scout.bean.ResultBean;

import org.apache.http.message.BasicNameValuePair;

import app.network.ResponseCallback;
import app.support.EnumCodes;
import util.StringUtils;

final class StampCouponCallback implements ResponseCallback {
    final BaseActivity activity;

    StampCouponCallback(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void onResponse(int status, Object data) {
        ResultBean resultBean = (ResultBean) data;
        if (resultBean != null && resultBean.isSuccess()) {
            String result = resultBean.getResult();
            // The expected result codes come from EnumCodes.formatScaleValue for 4 and 5.
            if (EnumCodes.formatScaleValue(4).equals(result)) {
                BaseActivity.requestStampAndBonus(this.activity);
            } else if (EnumCodes.formatScaleValue(5).equals(result)) {
                Repro.track(this.activity.getString(R.string.repro_stamp_coupon_complete));
                Intent intent = new Intent(this.activity.getApplication(), TransparentWebActivity.class);
                // A single page=get_stamp pair is encoded by StringUtils.buildQuery and passed as
                // a separate extra next to the base web URL. An encoding failure is only printed,
                // and the screen is not opened.
                ArrayList arrayList = new ArrayList();
                try {
                    arrayList.add(new BasicNameValuePair("page", "get_stamp"));
                    intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", this.activity.getString(R.string.web_url_base));
                    intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(arrayList));
                    // CLEAR_TOP closes any activities above an existing instance of the web screen
                    // instead of stacking another one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    this.activity.startActivity(intent);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
