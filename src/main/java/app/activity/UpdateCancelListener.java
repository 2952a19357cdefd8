/*
 * Dialog button handler for declining an app update. It stores update status -22 on the app bean
 * and then continues to refresh user data.
 */
package app.activity;

import android.content.DialogInterface;

import util.Logger;

final class UpdateCancelListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    UpdateCancelListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Logger.debug("app update cancel!", null);
        this.activity.appBean.setUpdateStatus(-22);
        this.activity.refreshUserData();
    }
}
