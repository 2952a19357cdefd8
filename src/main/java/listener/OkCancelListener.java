package listener;

/**
 * Host of an OkCancelDialogFragment: told which button closed the dialog, or that it went away
 * without one.
 */
public interface OkCancelListener {

    void onPositive();

    void onNegative();

    /**
     * SanpouDialogFragment calls this only when the dialog closed without a button press.
     */
    void onDismiss();

    void onCancel();
}
