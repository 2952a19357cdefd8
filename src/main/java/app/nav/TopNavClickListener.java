/*
 * Click handler that goes from barcode scanning to the top screen. If the top screen is not
 * active, it starts it and finishes the scanner. Otherwise, it broadcasts OTHER_THAN_TOP_FINISH
 * locally so that registered non-top activities close.
 */
package app.nav;

import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.support.ActivityStateTracker;
import jp.co.quaroro.scout.activity.BarcodeScanActivity;
import jp.co.quaroro.scout.activity.TopActivity;

public final class TopNavClickListener implements View.OnClickListener {
    public final BarcodeScanActivity activity;

    public TopNavClickListener(BarcodeScanActivity barcodeScanActivity) {
        this.activity = barcodeScanActivity;
    }

    @Override
    public void onClick(View view) {
        // The tracker is queried by the literal activity name, which must match how it was
        // registered.
        if (!ActivityStateTracker.isActive("TopActivity")) {
            this.activity.startActivity(new Intent(this.activity.getApplication(), TopActivity.class));
            this.activity.finish();
            return;
        }
        Intent localIntent = new Intent();
        localIntent.setAction("jp.co.quaroro.scout.OTHER_THAN_TOP_FINISH");
        LocalBroadcastManager.getInstance(this.activity.getApplicationContext()).sendBroadcast(localIntent);
    }
}
