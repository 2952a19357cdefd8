/*
 * Copies the stamp coupon count and expiry period from a stamp coupon response into Repro user
 * profile attributes; a null result leaves the profile unchanged.
 */
package app.support2;

import io.repro.android.Repro;

import jp.co.quaroro.scout.bean.StampCpnCntAndPeriodBean;

import app.network.ResponseCallback;

final class StampProfileCallback implements ResponseCallback {
    @Override
    public final void onResponse(int status, Object result) {
        StampCpnCntAndPeriodBean bean = (StampCpnCntAndPeriodBean)result;
        if (bean != null) {
            Repro.setIntUserProfile("獲得スタンプクーポン数", bean.getUserStampCpnCnt());
            Repro.setStringUserProfile("スタンプクーポン有効期限", bean.getPeriod());
        }
    }
}
