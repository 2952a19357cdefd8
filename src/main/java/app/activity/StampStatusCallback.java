/*
 * Saves the stamp status reply locally and copies its counts into the analytics user profile. A
 * non-null reply records the stamp and its animation kind for the current customer. A null reply
 * stores animation kind "0" instead.
 */
package app.activity;

import io.repro.android.Repro;

import jp.co.quaroro.scout.bean.StampStatusBean;

import app.network.ResponseCallback;
import util.StringUtils;
import scout.db.ScoutDatabase;

final class StampStatusCallback implements ResponseCallback {
    final BaseActivity activity;

    StampStatusCallback(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void onResponse(int status, Object data) {
        StampStatusBean stampStatusBean = (StampStatusBean) data;
        ScoutDatabase scoutDatabase = this.activity.dbHelper;
        String userId = this.activity.appBean.getCstNo();
        if (stampStatusBean != null) {
            scoutDatabase.saveStamp(userId);
            this.activity.dbHelper.saveStampAnimKind(this.activity.appBean.getCstNo(), stampStatusBean.getStampStatus());
            // The profile attributes are set only once the analytics library has a user ID.
            // Without one, the local saves above still happen.
            if (!StringUtils.isEmpty(Repro.getUserID())) {
                Repro.setIntUserProfile("獲得スタンプ数", stampStatusBean.getStampCnt());
                Repro.setIntUserProfile("獲得スタンプクーポン数", stampStatusBean.getStampCpnCnt());
                Repro.setStringUserProfile("スタンプクーポン有効期限", stampStatusBean.getStampCpnPeriod());
                return;
            }
            return;
        }
        scoutDatabase.saveStampAnimKind(userId, "0");
    }
}
