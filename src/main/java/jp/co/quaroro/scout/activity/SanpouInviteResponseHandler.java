/*
 * Handles the reply to the sanpou invite-staff request. Each non-null bean first refreshes the
 * stored user auth. An "OK" reply with a staff id stores the id and shows the invitation panel,
 * wiring its agree, detail and close buttons to the listeners that share that panel. An "OK" reply
 * without a staff id clears the staff, sets status 1 and hides the panel. Network errors are
 * logged and the no-internet image is shown.
 */
package jp.co.quaroro.scout.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.network.ResponseCallback;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import util.Logger;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.SanpouInviteStaffBean;

/** sanpou invite staff response handler */
final class SanpouInviteResponseHandler implements ResponseCallback, Response.ErrorListener {
    final TopActivity activity;

    public SanpouInviteResponseHandler(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResponse(int requestId, Object response) {
        SanpouInviteStaffBean bean = (SanpouInviteStaffBean) response;
        if (bean != null) {
            // Auth is saved before the return code is checked, so a non-OK reply still updates the
            // token and expiry date.
            activity.userStore.saveUserAuth(activity.appBean.getCstNo(), bean.getAccessToken(), bean.getExpirationDate());
            // Calling equals on the literal tolerates a null return code, which falls to the last
            // branch.
            if ("OK".equals(bean.getReturnCode())) {
                if (bean.getStaffId() != null) {
                    activity.userStore.updateSanpouStaff(bean.getStaffId());
                    activity.userStore.updateSanpouStatus(0);
                    TopActivity topActivity = activity;
                    RelativeLayout layout = (RelativeLayout) topActivity.findViewById(R.id.invitation_layout);
                    layout.setVisibility(View.VISIBLE);
                    ImageView agreeButton = (ImageView) topActivity.findViewById(R.id.agree_button);
                    // New listeners are attached on every such reply and replace earlier ones.
                    // Each gets the same layout, so any of the three buttons can hide it.
                    agreeButton.setOnClickListener(new InvitationAgreeClickListener(topActivity, layout));
                    ImageView detailButton = (ImageView) topActivity.findViewById(R.id.detail_button);
                    detailButton.setOnClickListener(new InvitationDetailClickListener(topActivity, layout));
                    ImageView closeButton = (ImageView) topActivity.findViewById(R.id.close_button);
                    closeButton.setOnClickListener(new InvitationCloseClickListener(topActivity, layout));
                } else {
                    activity.userStore.updateSanpouStaff(null);
                    // Status 1 is set only here; the other branches and all three panel buttons
                    // set 0.
                    activity.userStore.updateSanpouStatus(1);
                    RelativeLayout layout = (RelativeLayout) activity.findViewById(R.id.invitation_layout);
                    layout.setVisibility(View.GONE);
                }
            } else {
                // With any other return code the staff id is cleared, and the panel is left as it
                // is.
                activity.userStore.updateSanpouStatus(0);
                activity.userStore.updateSanpouStaff(null);
            }
        }
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        Logger.error("Json Response Error", null);
        activity.showNoInternetImage();
    }
}
