/*
 * Runnable whose int type picks the action. Type 0 runs on a TopActivity owner and, only while
 * EnumCodes.normalizeLevel of its lifecycleState is below that of 4, clears tasksRunning, builds
 * four CancelableRequest objects from container, content and icon views, and binds the shitate
 * menu button. Any other type takes a WebBridgeHandler owner and calls finishAffinity on its
 * activity, finishing it and the activities below it in the task that share its affinity.
 */
package jp.co.quaroro.scout.activity;

import android.widget.ImageView;
import android.widget.LinearLayout;

import app.support.EnumCodes;
import view.CancelableRequest;

import jp.co.quaroro.scout.R;

final class TopInitRunnable implements Runnable {
    public final int type;
    final Object owner;

    public TopInitRunnable(Object owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0: {
                final TopActivity top_activity = (TopActivity) owner;
                if (EnumCodes.normalizeLevel(top_activity.lifecycleState) < EnumCodes.normalizeLevel(4)) {
                    top_activity.tasksRunning = Boolean.FALSE;
                    top_activity.firstRequest = new CancelableRequest((LinearLayout) top_activity.findViewById(R.id.contents), (LinearLayout) top_activity.findViewById(R.id.content1), (ImageView) top_activity.findViewById(R.id.content1_icon));
                    top_activity.secondRequest = new CancelableRequest((LinearLayout) top_activity.findViewById(R.id.member), (LinearLayout) top_activity.findViewById(R.id.content2), (ImageView) top_activity.findViewById(R.id.content2_icon));
                    top_activity.thirdRequest = new CancelableRequest((LinearLayout) top_activity.findViewById(R.id.help), (LinearLayout) top_activity.findViewById(R.id.content3), (ImageView) top_activity.findViewById(R.id.content3_icon));
                    top_activity.fourthRequest = new CancelableRequest((LinearLayout) top_activity.findViewById(R.id.app), (LinearLayout) top_activity.findViewById(R.id.content4), (ImageView) top_activity.findViewById(R.id.content4_icon));

                    ImageView btnShitate = top_activity.findViewById(R.id.menu_shitate);
                    // The runnable itself is passed, not the activity, because MenuClickListener
                    // type 0 reaches TopActivity through this object's owner field.
                    btnShitate.setOnClickListener(new MenuClickListener(this, 0));
                }

                break;
            }
            default: {
                WebBridgeHandler webActivityRef = (WebBridgeHandler) owner;
                webActivityRef.activity.finishAffinity();
                break;
            }

        }
    }
}
