/*
 * Handles the agree button on the invitation panel by hiding the panel, resetting the stored
 * sanpou status to 0 and having TopActivity fetch the sanpou info again.
 */
package jp.co.quaroro.scout.activity;

import android.view.View;
import android.widget.RelativeLayout;

/** 了承ボタン、OnClickListener */
final class InvitationAgreeClickListener implements View.OnClickListener {
    final TopActivity activity;
    final RelativeLayout layout;

    InvitationAgreeClickListener(TopActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void onClick(View v) {
        layout.setVisibility(View.GONE);
        activity.userStore.updateSanpouStatus(0);
        TopActivity.fetchSanpouInfo(activity);
    }
}
