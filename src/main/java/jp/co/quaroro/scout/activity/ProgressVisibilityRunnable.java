/*
 * Shows or hides the host activity's custom_progress view according to the visible flag, using
 * GONE so the hidden view takes no space, and does nothing if the layout lacks that view.
 */
package jp.co.quaroro.scout.activity;

import android.view.View;

import jp.co.quaroro.scout.R;

final class ProgressVisibilityRunnable implements Runnable {
    final WebBridgeHandler host;
    final boolean visible;

    ProgressVisibilityRunnable(WebBridgeHandler webBridgeHandler, boolean visible) {
        this.host = webBridgeHandler;
        this.visible = visible;
    }

    @Override // java.lang.Runnable
    public final void run() {
        View findViewById = this.host.activity.findViewById(R.id.custom_progress);
        if (findViewById != null) {
            findViewById.setVisibility(this.visible ? View.VISIBLE : View.GONE);
        }
    }
}
