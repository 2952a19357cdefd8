/*
 * Click handler that clears notifyOnDismiss, so the following dismissal skips onDismiss, and then
 * calls onPositive on the listener.
 */
package app.dialog;

import android.content.DialogInterface;

/**
 * ポジティブボタンのリスナ
 */
final class PositiveClickListener implements DialogInterface.OnClickListener {
    final OkCancelDialogFragment fragment;

    PositiveClickListener(OkCancelDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.notifyOnDismiss = false;
        this.fragment.listener.onPositive();
    }
}
