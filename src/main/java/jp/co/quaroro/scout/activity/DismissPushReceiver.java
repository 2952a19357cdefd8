package jp.co.quaroro.scout.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the lock-screen push dialog when the local push is dismissed.
 */
final class DismissPushReceiver extends BroadcastReceiver {
    final TransparentPushActivity activity;

    DismissPushReceiver(TransparentPushActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any broadcast this receiver gets closes the dialog. The intent's content is not checked.
        this.activity.finish();
    }
}
