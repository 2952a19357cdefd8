/*
 * Handles the server reply to a badge reset. The body is parsed as JSON and is accepted only with
 * HTTP 200 and a "result" of "0". After that, the in-memory badge flag is cleared and a used flag
 * is saved locally. A rejected reply, missing key or unparsable body is logged and changes
 * nothing.
 */
package app.activity;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import app.network.ResponseCallback;
import util.Logger;

final class BadgeResetCallback implements ResponseCallback {
    final BaseActivity activity;

    BadgeResetCallback(BaseActivity baseActivity) {
        this.activity = baseActivity;
    }

    @Override
    public void onResponse(int status, Object data) {
        String body = (String) data;
        try {
            JSONObject jSONObject = new JSONObject(body);
            String result = jSONObject.getString("result");
            if (!result.equals("0") || HttpURLConnection.HTTP_OK != status) {
                throw new Exception("resetSanpouBadge() is error. http status:[" + status + "], response:[" + body + "]");
            }
            boolean hasBadge = this.activity.appBean.hasSanpouBadge();
            // Defaults to 1 and becomes 0 only when a badge was pending and the database reports
            // it unused.
            int sanpouUsed = 1;
            if (hasBadge) {
                if (!this.activity.dbHelper.isSanpouUsed()) {
                    sanpouUsed = 0;
                }
                this.activity.appBean.setSanpouBadge(false);
            }
            this.activity.dbHelper.saveSanpouInfo(sanpouUsed, 0);
        } catch (Exception e) {
            Logger.error(null, e);
        }
    }
}
