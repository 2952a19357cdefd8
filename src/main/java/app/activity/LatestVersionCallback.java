/*
 * Handles the latest-version reply. The reported version name and minimum SDK go to the app bean,
 * and the update status it then holds decides the next step. Status 1 or 2 shows the update dialog
 * and stops. Any other status, or a null reply, goes straight on to refreshing user data.
 */
package app.activity;

import jp.co.quaroro.scout.bean.LatestAppVersionBean;

import app.network.ResponseCallback;
import util.Logger;

final class LatestVersionCallback implements ResponseCallback {
    final BaseActivity activity;

    LatestVersionCallback(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void onResponse(int status, Object data) {
        LatestAppVersionBean latestAppVersionBean = (LatestAppVersionBean) data;
        if (latestAppVersionBean != null) {
            String versionName = latestAppVersionBean.getVersionName();
            int minSdkVersion = latestAppVersionBean.getMinSdkVersion();
            // Without a version name, the stored update status is still read and acted on.
            if (versionName != null) {
                this.activity.appBean.checkAppVersion(versionName, minSdkVersion);
            }
            int updateCheckFlg = this.activity.appBean.getUpdateStatus();
            Logger.debug("updateCheckFlg:" + updateCheckFlg, null);
            if (updateCheckFlg == 1 || updateCheckFlg == 2) {
                this.activity.showUpdateDialog();
                return;
            }
        }
        this.activity.refreshUserData();
    }
}
