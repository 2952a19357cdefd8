package app.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Update button of the update dialog; opens the app's store page.
 */
final class OkDialogListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    OkDialogListener(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // FLAG_ACTIVITY_NEW_TASK opens the store in its own task; the button index i is not used.
        this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=jp.co.quaroro.scout")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
