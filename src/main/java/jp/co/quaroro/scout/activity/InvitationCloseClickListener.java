/*
 * Handles the close button on the invitation panel by hiding the panel, resetting the sanpou
 * status to 0 and recording today's date through TopActivity, with no new fetch.
 */
package jp.co.quaroro.scout.activity;

import android.view.View;
import android.widget.RelativeLayout;

/** ✕ボタン、OnClickListener*/
final class InvitationCloseClickListener implements View.OnClickListener {
    final TopActivity activity;
    final RelativeLayout layout;

    InvitationCloseClickListener(TopActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void onClick(View v) {
        layout.setVisibility(View.GONE);
        activity.userStore.updateSanpouStatus(0);
        TopActivity.saveTodayDate(activity);
    }
}
