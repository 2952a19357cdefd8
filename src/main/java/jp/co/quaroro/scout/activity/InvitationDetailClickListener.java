/*
 * Handles the detail button on the invitation panel. It first dismisses the panel the same way the
 * close button does. It then opens WebActivity on the staff detail page, passing the encrypted app
 * id as the APPID query parameter. Errors while building the query or starting the activity are
 * only logged.
 */
package jp.co.quaroro.scout.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import util.Logger;
import util.StringUtils;

import java.util.ArrayList;

import jp.co.quaroro.scout.R;

import org.apache.http.message.BasicNameValuePair;

// マイスタッフ機能
/** 詳細ボタン、OnClickListener */
final class InvitationDetailClickListener implements View.OnClickListener {
    final TopActivity activity;
    final RelativeLayout layout;

    InvitationDetailClickListener(TopActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public final void onClick(View v) {
        // These steps run before the try, so the panel stays dismissed and the date stays saved
        // even if opening the page fails.
        layout.setVisibility(View.GONE);
        activity.userStore.updateSanpouStatus(0);
        TopActivity.saveTodayDate(activity);
        try {
            final Intent intent = new Intent(activity.getApplication(), WebActivity.class);
            final ArrayList<BasicNameValuePair> nameValuePairArray = new ArrayList<BasicNameValuePair>();
            nameValuePairArray.add(new BasicNameValuePair("APPID", activity.userStore.getEncAppId()));
            // WebActivity reads the query string from WEB_ACCESS_PARAM and the base address from
            // WEB_ACCESS_URL.
            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM", StringUtils.buildQuery(nameValuePairArray));
            intent.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL", activity.getString(R.string.sanpou_mystaff_detail_url));
            activity.startActivity(intent);
        } catch (Exception e) {
            Logger.error(null, e);
        }
    }
}
