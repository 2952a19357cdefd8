/*
 * Stores the access token and expiration date from an auth-info response in the database under the
 * key given at construction; a null result is ignored and the status is never checked.
 */
package app.support2;

import jp.co.quaroro.scout.bean.AuthInfoBean;

import app.network.ResponseCallback;

import scout.db.ScoutDatabase;

final class AuthTokenCallback implements ResponseCallback {
    final ScoutDatabase database;
    final String key;

    AuthTokenCallback(ScoutDatabase database, String key) {
        this.database = database;
        this.key = key;
    }

    @Override
    public final void onResponse(int status, Object result) {
        AuthInfoBean bean = (AuthInfoBean) result;
        if ( bean != null ) {
            database.saveUserAuth(key, bean.getAccessToken(), bean.getExpirationDate());
        }
    }
}
