package dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import app.dialog.BaseDialogFragment;
import app.dialog.ErrorDialogType;
import listener.DialogEventListener;

import jp.co.quaroro.scout.R;

/**
 * Error dialog of the screens: shows the title and message of an ErrorDialogType, or a plain
 * message, with one OK button, and tells the listener when it is shown and closed.
 */
public class DialogManager extends BaseDialogFragment {
    private DialogEventListener listener;
    private ErrorDialogType type;
    private String message;

    public final void setListener(DialogEventListener listener) {
        this.listener = listener;
    }

    public final void show(ErrorDialogType type, FragmentManager manager) {
        this.type = type;
        // Clearing the message makes onCreateDialog use the type.
        this.message = null;
        showOnce(manager);
    }

    public final void showMessage(String message, FragmentManager manager) {
        this.type = null;
        this.message = message;
        showOnce(manager);
    }

    private void showOnce(FragmentManager manager) {
        // One instance is one dialog: while it is on screen a second error is not stacked on it.
        if (isAdded() || manager == null || manager.isStateSaved()) {
            // The error is then dropped, not queued, and the listener is not told.
            return;
        }
        // show() commits asynchronously, so isAdded may still be false if showOnce is called again
        // before the commit runs.
        show(manager, "ERROR_DIALOG");
        if (this.listener != null) {
            // Fires once show is requested, before the dialog is drawn.
            this.listener.onDialogShown();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (this.type != null) {
            // Both come from the type's resources; a plain message gets no title.
            builder.setTitle(this.type.getTitleRes());
            builder.setMessage(this.type.getMessageRes());
        } else {
            builder.setMessage(this.message);
        }
        // With a null listener, OK just closes the dialog, which then reaches onDismiss.
        builder.setPositiveButton(R.string.positive, null);
        AlertDialog dialog = builder.create();
        // Touches outside do not close it; the back key still can.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (this.listener != null) {
            // type is null for a plain message, so the listener gets null.
            this.listener.onDialogDismissed(this.type);
        }
    }
}
