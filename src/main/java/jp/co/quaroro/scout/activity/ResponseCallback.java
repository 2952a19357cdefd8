/*
 * Network callback whose result depends on mode. Mode 0 expects a JSON array string, takes its
 * first element and passes it to the TopActivity target. The target uses it to register message
 * coupons, set badge status, update counts, refresh the staff menu and check the invitation
 * layout. Other modes ignore the response, and the status code is never read.
 */
package jp.co.quaroro.scout.activity;

import org.json.JSONArray;

import util.Logger;

final class ResponseCallback implements app.network.ResponseCallback {
    public final int mode;
    final Object target;

    @Override
    public final void onResponse(int i, Object o) {
        switch (this.mode) {
            case 0:
                String resJson = (String) o;
                try {
                    // An empty array makes get(0) throw. Any parse or update failure is logged,
                    // and the later steps are skipped.
                    String content = new JSONArray(resJson).get(0).toString();
                    TopActivity activity = (TopActivity) this.target;
                    activity.registerMessageCoupons(content);
                    TopActivity.setSanpouBadgeStatus((TopActivity) this.target, content);
                    ((TopActivity) this.target).updateBadgeCount();
                    ((TopActivity) this.target).updateSanpouStaffMenu();
                    ((TopActivity) this.target).checkInvitationLayout();
                } catch (Exception e) {
                    Logger.error("response error. msg:[" + e.getMessage() + "]", null);
                }
                return;
            default: {
                return;
            }
        }
    }

    public ResponseCallback(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }
}
