/*
 * Sends one API request through the inherited RequestExecutor, with an Authorization header built
 * from the access token stored in ScoutDatabase. The connection is opened and the header set, then
 * parameters are sent; the response is read only if sending succeeded. The connection is then
 * disconnected and the exchange logged. The method returns null when there is no network, and the
 * finally block always copies the response body into the request result.
 */
package app.http;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.util.List;

import org.apache.http.NameValuePair;

import scout.db.ScoutDatabase;
import app.api.ApiRequest;
import app.net.RequestExecutor;
import util.Logger;
import util.StringUtils;
import jp.co.quaroro.scout.bean.AuthInfoBean;

public final class BearerAuthHandler extends RequestExecutor {

    @Override
    public final ApiRequest execute(ApiRequest req) throws IOException {

        try {
            if (StringUtils.isNetworkConnected(context)) {
                String url = req.getUrl();
                List<NameValuePair> params = req.getParams();

                openConnection(url);
                @SuppressWarnings("resource")
                ScoutDatabase db= new ScoutDatabase(context);
                try {

                    AuthInfoBean info = db.getAuthInfo();
                    // The stored token is base64-encoded with NO_WRAP before being placed after
                    // "Bearer "; an empty token yields null here.
                    String encodeString = (!StringUtils.isEmpty(info.getAccessToken()))? Base64.encodeToString(info.getAccessToken().getBytes(), android.util.Base64.NO_WRAP) : null;
                    connection.setRequestProperty("Authorization", "Bearer " + encodeString);
                } catch (Exception e) {
                    Logger.error(null, e);
                }

                if(sendParams(params)) {
                    readResponse(req);
                }

                if(connection != null) {
                    connection.disconnect();
                }

                Logger.debug("-------------------------------", null);
                Logger.debug("url:" + url, null);
                Logger.debug("params:" + params.toString(), null);
                Logger.debug("http status:" + req.getStatusCode(), null);
                Logger.debug("responceBody:" + req.getResponseBody(), null);
            } else {
                Logger.warn("It isn't connected to network.", null);
                return null;
            }
        } finally {
            req.setResult(req.getResponseBody());
        }

        return req;
    }

    public BearerAuthHandler(Context c) {
        super(c);
    }
}
