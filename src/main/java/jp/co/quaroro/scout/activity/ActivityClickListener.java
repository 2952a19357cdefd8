/*
 * Click handler for two screens, chosen by mode. Mode 0 opens or closes the start-side drawer of a
 * TopActivity. Any other mode opens the membership tab of a WebActivity. The host is cast by mode,
 * so pairing a mode with the wrong activity type throws ClassCastException.
 */
package jp.co.quaroro.scout.activity;

import androidx.core.view.GravityCompat;
import android.view.View;

import io.repro.android.Repro;

import jp.co.quaroro.scout.R;

import app.activity.BaseActivity;
import app.support2.CryptoHelper;

final class ActivityClickListener implements View.OnClickListener {
    public final int mode;
    final BaseActivity host;

    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                TopActivity activity = (TopActivity) host;
                // Toggles the drawer: a click closes it when it is open and opens it otherwise.
                if (activity.drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    activity.drawerLayout.closeDrawer(GravityCompat.START);
                    return;
                } else {
                    activity.drawerLayout.openDrawer(GravityCompat.START);
                    return;
                }
            }
            default: {
                WebActivity activity = (WebActivity) host;
                // The busy flag drops repeat taps. It is set here and not cleared anywhere in this
                // class.
                if (activity.busy) {
                    return;
                }
                activity.busy = true;
                activity.isTopPage = true;

                // Picks one of three outcomes in order. Stored member login data opens the member
                // card through the redirect URL. Otherwise a non-empty QCM token opens QCM signup
                // on the web URL. Otherwise a dummy-membership event is tracked and the member
                // dialog is shown.
                boolean hasStoredData = CryptoHelper.hasMemberLogin(activity.getApplicationContext(),
                        activity.appBean.getCstNo());

                if (hasStoredData) {
                    Repro.track(activity.getString(R.string.repro_tab_member_ship));
                    activity.lastUrl = activity.getString(R.string.redirect_url_base) + "?page=r-member_card";
                    activity.webView.loadUrl(activity.lastUrl);
                    activity.updateTabIcons("r-member_card");
                    activity.setHeaderVisible(false);
                    return;
                }

                // getQcmToken must not return null, because equals is called on its result.
                if (!activity.userState.getQcmToken().equals("")) {
                    activity.lastUrl = activity.getString(R.string.web_url_base) + "?page=signup_member_qcm";
                    activity.webView.loadUrl(activity.lastUrl);
                    activity.setHeaderLayoutVisible(false);
                    Repro.track(activity.getString(R.string.repro_tab_member_ship));
                    return;
                }

                Repro.track(activity.getString(R.string.repro_tab_dummy_member_ship));
                WebActivity.showMemberDialog(activity);
                return;
            }
        }
    }

    public ActivityClickListener(BaseActivity activity, int mode) {
        this.mode = mode;
        this.host = activity;
    }
}
