package helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.dialog.BaseDialogFragment;

import jp.co.quaroro.scout.R;

/**
 * Tells the user, once the camera permission has been refused for good, that scanning needs it.
 */
public class ScanHelper extends BaseDialogFragment {

    public final void show(FragmentManager manager) {
        // Showing is skipped while the fragment is already added, so repeated calls never stack a
        // second dialog.
        if (!isAdded()) {
            show(manager, "CAMERA_PERMISSION");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The positive button has no listener, so pressing it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.camera_permission_message)
                .setPositiveButton(R.string.positive, null)
                .create();
    }
}
