/*
 * Copies a user attribute reply into the local database under the current customer number. Four
 * profile fields are saved through saveUserAttribute, then the access token and its expiration
 * date through saveUserAuth. A null reply writes nothing.
 */
package app.activity;

import jp.co.quaroro.scout.bean.UserAttributeBean;

import app.network.ResponseCallback;

final class UserAttributeCallback implements ResponseCallback {
    final BaseActivity activity;

    UserAttributeCallback(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void onResponse(int status, Object data) {
        UserAttributeBean userAttributeBean = (UserAttributeBean) data;
        if (userAttributeBean != null) {
            String userId = this.activity.appBean.getCstNo();
            this.activity.dbHelper.saveUserAttribute(userId, userAttributeBean.getAge5(), userAttributeBean.getSei(), userAttributeBean.getKenjnm(), userAttributeBean.getBrtMmm());
            this.activity.dbHelper.saveUserAuth(this.activity.appBean.getCstNo(), userAttributeBean.getAccessToken(), userAttributeBean.getExpirationDate());
        }
    }
}
