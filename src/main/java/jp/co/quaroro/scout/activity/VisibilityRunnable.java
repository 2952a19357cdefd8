/*
 * Shows or hides one view when run, from the flag captured at construction. Mode 0 toggles the
 * progress view of the TransparentWebActivity behind a WebCallbackHandler. Other modes toggle the
 * header center logo of a WebActivity. Hidden views get GONE, so they give up their layout space.
 */
package jp.co.quaroro.scout.activity;

import android.view.View;
import android.widget.ImageView;

import jp.co.quaroro.scout.R;

final class VisibilityRunnable implements Runnable {
    public final int mode;
    final boolean visible;
    final Object host;

    public VisibilityRunnable(Object host, boolean visible, int mode) {
        this.mode = mode;
        this.host = host;
        this.visible = visible;
    }

    public final void run() {
        int i;
        switch (this.mode) {
            case 0: {
                WebCallbackHandler callbackHandler = (WebCallbackHandler) this.host;
                boolean show = this.visible;
                View progress = ((TransparentWebActivity) callbackHandler.activity).findViewById(R.id.custom_progress);
                // Skipped when the layout has no custom_progress.
                if (progress != null) {
                    if (!show) {
                        i = View.GONE;
                    } else {
                        i = View.VISIBLE;
                    }
                    progress.setVisibility(i);
                }
                break;
            }
            default: {
                WebActivity activity = (WebActivity) this.host;
                boolean show = this.visible;
                // This path has no null check, so the layout must contain header_center_logo.
                ImageView logo = (ImageView) activity.findViewById(R.id.header_center_logo);
                if (!show) {
                    i = View.GONE;
                } else {
                    i = View.VISIBLE;
                }
                logo.setVisibility(i);
                break;
            }
        }
    }
}
