package app.support2;

import jp.co.quaroro.scout.bean.AuthInfoBean;

import app.network.ResponseCallback;

import scout.db.ScoutDatabase;

final class AuthTokenCallback implements ResponseCallback {
    final ScoutDatabase callback;
    final String key;

    AuthTokenCallback(ScoutDatabase callback, String key) {
        this.callback = callback;
        this.key = key;
    }

    @Override
    public final void onResponse(int requestType, Object result) {
        AuthInfoBean bean = (AuthInfoBean) result;
        if ( bean != null ) {
            callback.saveUserAuth(key, bean.getAccessToken(), bean.getExpirationDate());
        }
    }
}
