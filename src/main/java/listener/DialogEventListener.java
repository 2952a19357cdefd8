package listener;

import app.dialog.ErrorDialogType;

/**
 * Told by the error dialog when it is shown and when it is closed.
 */
public interface DialogEventListener {

    void onDialogShown();

    /**
     * type is the kind of error dialog that was closed.
     */
    void onDialogDismissed(ErrorDialogType type);
}
