/*
 * Serves the splash screen as a task failure listener that only logs the exception. It is also a
 * dialog listener that finishes the SplashActivity once any error dialog is dismissed, whatever
 * its type. Showing a dialog does nothing.
 */
package jp.co.quaroro.scout.activity;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnFailureListener;

import app.dialog.ErrorDialogType;
import listener.DialogEventListener;
import util.Logger;

final class SplashFailureListener implements OnFailureListener, DialogEventListener {
    final FragmentActivity activity;

    @Override // listener.DialogEventListener
    public final void onDialogShown() {
    }

    @Override // listener.DialogEventListener
    public final void onDialogDismissed(ErrorDialogType type) {
        ((SplashActivity) this.activity).finish();
    }

    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception exc) {
        Logger.error(null, exc);
    }

    public SplashFailureListener(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }
}
