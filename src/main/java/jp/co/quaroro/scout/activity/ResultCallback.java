/*
 * Checks the result of a network call, logs an error when it failed and stays silent on success.
 * Kind 0 reads a ResultBean from user registration, and any other kind reads a QcmBean from
 * logout.
 */
package jp.co.quaroro.scout.activity;

import app.network.ResponseCallback;
import jp.co.quaroro.scout.bean.QcmBean;
import jp.co.quaroro.scout.bean.ResultBean;
import util.Logger;

final class ResultCallback implements ResponseCallback {

    public final int kind;

    public ResultCallback(final int kind) {
        this.kind = kind;
    }

    @Override
    public void onResponse(final int statusCode, final Object content) {
        // Every failure branch below sets msg, so a null message never reaches the logger.
        String msg = null;
        switch (this.kind) {
        case 0:
            ResultBean resultBean = (ResultBean) content;
            // A null bean, a failed call, and a call that succeeded with a non-OK result each get
            // their own message.
            if (resultBean == null) {
                msg = "regUserRela result invalid ";
            } else if (!resultBean.isSuccess()) {
                msg = new StringBuilder("regUserRela responce error:").append(resultBean.getError()).toString();
            } else if (!resultBean.isResultOk()) {
                msg = new StringBuilder("regUserRela result is ").append(resultBean.getResult()).toString();
            } else {
                return;
            }
            break;
        case 1:
        default:
            QcmBean bean = (QcmBean) content;
            if(bean != null) {
                if(bean.getIsSuccess()) {
                    return;
                }
                msg = new StringBuilder("qcm logout error:").append(bean.getMessage()).toString();
            } else {
                msg = "qcm logout error: result invalid ";
            }
            break;
        }
        Logger.error(msg, null);
    }

}
