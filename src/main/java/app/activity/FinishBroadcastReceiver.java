/*
 * Local broadcast receiver that closes its owning activity. APP_FINISH closes any activity.
 * OTHER_THAN_TOP_FINISH closes every activity except TopActivity, which stays open.
 */
package app.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import jp.co.quaroro.scout.activity.TopActivity;

final class FinishBroadcastReceiver extends BroadcastReceiver {
    final BaseActivity activity;

    FinishBroadcastReceiver(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("jp.co.quaroro.scout.APP_FINISH".equals(action) || ("jp.co.quaroro.scout.OTHER_THAN_TOP_FINISH".equals(action) && !(this.activity instanceof TopActivity))) {
            LocalBroadcastManager broadcastSender = LocalBroadcastManager.getInstance(this.activity.getApplicationContext());
            // Unregisters the activity's receiver before finishing, so no further broadcasts reach
            // an activity that is closing.
            broadcastSender.unregisterReceiver(this.activity.finishReceiver);
            this.activity.finish();
        }
    }
}
