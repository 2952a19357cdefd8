/*
 * Routes a navigation click by its action code. Code 0 expects a TopActivity host and opens the
 * QCM page in WebActivity. Any other code expects a WebActivity host and returns to the top
 * screen. The host is cast at click time, so a listener built with the other kind of activity
 * throws ClassCastException when clicked. For code 0, the TopActivity busy flag stops a second
 * click from opening another page.
 */
package jp.co.quaroro.scout.activity;

import android.content.Intent;
import android.view.View;

import app.activity.BaseActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.support2.CryptoHelper;
import app.support.ActivityStateTracker;
import util.Logger;
import util.StringUtils;

import io.repro.android.Repro;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import jp.co.quaroro.scout.R;

import org.apache.http.message.BasicNameValuePair;

/** Click listener for the QCM tab of TopActivity (action 0) and the top tab of WebActivity. */
final class NavigationClickListener implements View.OnClickListener {
    final BaseActivity host;
    /**
     * 0 selects the QCM branch, and every other value takes the default branch.
     */
    public final int action;

    public NavigationClickListener(BaseActivity host, int action){
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View view) {
        switch(action) {
            case 0:
                // Returns at once if an earlier click has already set busy.
                if (((TopActivity) host).busy) {
                    return;
                }
                ((TopActivity) host).busy = true;

                // Whether member login data is stored for the current customer number; here it
                // only chooses which analytics event to send.
                boolean existEncryptValue = CryptoHelper.hasMemberLogin(((TopActivity) host).getApplicationContext(), ((TopActivity) host).appBean.getCstNo());
                String token = ((TopActivity) host).userStore.getQcmToken();
                try {
                    Intent intent = new Intent(((TopActivity) host).getApplication(), WebActivity.class);
                    ArrayList<BasicNameValuePair> nameValuePairArray = new ArrayList<>();
                    // A non-empty QCM token leads to the menu page and an empty one to the login
                    // page. The same page name goes into the query and into
                    // WebActivity.pendingUrl.
                    if (!token.equals("")) {
                        nameValuePairArray.add(new BasicNameValuePair("page", "r-qcm_menu"));
                        WebActivity.pendingUrl = "r-qcm_menu";
                    } else {
                        nameValuePairArray.add(new BasicNameValuePair("page", "r-qcm_login_param"));
                        WebActivity.pendingUrl = "r-qcm_login_param";
                    }
                    // Load url footer enable/disable
                    intent.putExtra("jp.co.quaroro.scout.WEB_FOOTER", false);
                    // Redirect to QCM
                    intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", ((TopActivity) host).getString(R.string.redirect_url_base));
                    // buildQuery is the call that declares the UnsupportedEncodingException caught
                    // below.
                    intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(nameValuePairArray));
                    ((TopActivity) host).startActivity(intent);
                    ((TopActivity) host).cancelRequests();
                    // The menu event needs both stored login data and a token. For example, a
                    // token without login data still sends the login event.
                    if (existEncryptValue && !token.equals("")) {
                        Repro.track(((TopActivity) host).getString(R.string.repro_tab_qcm));
                    } else {
                        Repro.track(((TopActivity) host).getString(R.string.repro_tab_qcm_login));
                    }
                } catch (UnsupportedEncodingException e) {
                     Logger.error(null, e);
                }
                break;
            default:
                Repro.track(((WebActivity) host).getString(R.string.repro_tab_top));
                // With loginState 1, finishAffinity closes this task's activities and TopActivity
                // is started again with CLEAR_TOP and no transition animation.
                if(((WebActivity) host).loginState == 1){
                    ((WebActivity) host).finishAffinity();
                    Intent intent = new Intent(((WebActivity) host).getApplicationContext(), TopActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ((WebActivity) host).startActivity(intent);
                    ((WebActivity) host).overridePendingTransition(0,0);
                }else{
                    // If no TopActivity is tracked as active, one is started and this screen
                    // finishes. Otherwise a local broadcast asks the listening screens other than
                    // the top one to finish.
                    if(!Boolean.valueOf(ActivityStateTracker.isActive("TopActivity"))) {
                        Intent intent = new Intent(((WebActivity) host).getApplication(), TopActivity.class);
                        ((WebActivity) host).startActivity(intent);
                        ((WebActivity) host).finish();
                    }else{
                        Intent intent = new Intent();
                        intent.setAction("jp.co.quaroro.scout.OTHER_THAN_TOP_FINISH");
                        LocalBroadcastManager.getInstance(((WebActivity) host).getApplicationContext()).sendBroadcast(intent);
                    }
                }
        }
    }
}
