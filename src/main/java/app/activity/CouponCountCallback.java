/*
 * Stores the coupon count from the server in the local database under the current customer number.
 * This happens only when the reply is non-null and carries status code "00".
 */
package app.activity;

import jp.co.quaroro.scout.bean.ResultTCpnCntBean;

import app.network.ResponseCallback;
import scout.db.ScoutDatabase;

final class CouponCountCallback implements ResponseCallback {
    final BaseActivity activity;

    CouponCountCallback(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void onResponse(int status, Object data) {
        ResultTCpnCntBean resultTCpnCntBean = (ResultTCpnCntBean) data;
        if (resultTCpnCntBean != null && resultTCpnCntBean.getStatusCode() != null && resultTCpnCntBean.getStatusCode().equals("00")) {
            // The count string is parsed as a decimal int before saving, through a database helper
            // built from the application context.
            new ScoutDatabase(this.activity.getApplicationContext()).saveTCardCpn(Integer.parseInt(resultTCpnCntBean.getCouponCount()), this.activity.appBean.getCstNo());
        }
    }
}
