/*
 * Click handler that clears notifyOnDismiss, so the following dismissal skips onDismiss, and then
 * calls onNegative on the listener.
 */
package app.dialog;

import android.content.DialogInterface;

/**
 * ネガティブボタンのリスナ
 */
final class NegativeClickListener implements DialogInterface.OnClickListener {
    final OkCancelDialogFragment fragment;

    NegativeClickListener(OkCancelDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.fragment.notifyOnDismiss = false;
        this.fragment.listener.onNegative();
    }
}
