/*
 * Handles the reply to a QCM login request. With kind 0 the reply is ignored. Otherwise a
 * successful QcmBean's token is handed to the owner's activity, and the auth cookies are set,
 * flushed to storage and logged only if saving the token succeeds. Unsuccessful and null replies
 * are only logged.
 */
package jp.co.quaroro.scout.activity;

import android.webkit.CookieManager;

import jp.co.quaroro.scout.bean.QcmBean;

import app.network.ResponseCallback;
import util.Logger;

final class QcmLoginCallback implements ResponseCallback {
    public final int kind;
    /**
     * Cast to WebBridgeHandler when a successful reply arrives, so the owner must be one for the
     * token path to run.
     */
    final Object owner;

    @Override
    public final void onResponse(int responseCode, Object object) {
        switch (this.kind) {
            case 0:
                return;
            default:
                QcmBean qcmBean = (QcmBean) object;
                if (qcmBean != null) {
                    if (qcmBean.getIsSuccess()) {
                        String token = qcmBean.getToken();
                        // Cookies are written and flushed only when saveQcmToken returns true.
                        // Otherwise the new token leaves the cookies unchanged.
                        if (((WebBridgeHandler) this.owner).activity.userState.saveQcmToken(token)) {
                            CookieManager cookieManager = CookieManager.getInstance();
                            ((WebBridgeHandler) this.owner).activity.setAuthCookies(cookieManager, token);
                            cookieManager.flush();
                            ((WebBridgeHandler) this.owner).activity.logCookies(cookieManager);
                            return;
                        }
                        return;
                    }
                    Logger.error(new StringBuilder("qcm login error:").append(qcmBean.getMessage()).toString(), null);
                    return;
                }
                // A null reply is logged with a fixed message, since there is no bean to read a
                // message from.
                String error = "qcm login error: result invalid ";
                Logger.error(error, null);
                return;
        }
    }

    public QcmLoginCallback(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
