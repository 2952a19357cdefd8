/*
 * Sends one API request over the connection that the inherited RequestExecutor opens. When the
 * request is an AuthorizedRequest, it first adds Basic credentials from string resources, a fixed
 * Cookie and the request's own headers. Order matters: openConnection must run first so connection
 * exists, and headers are set before sendParams writes the body. readResponse fills the request
 * only when sending succeeded. The method returns null when there is no network, and the finally
 * block always copies the response body into the request's result.
 */
package app.http;

import app.api.request.AuthorizedRequest;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import app.api.ApiRequest;
import app.net.RequestExecutor;
import util.Logger;
import util.StringUtils;
import jp.co.quaroro.scout.R;

import org.apache.http.NameValuePair;

public final class BasicAuthHandler extends RequestExecutor {

    /**
     * Returns null when offline, otherwise the same request object, filled by readResponse when
     * sending succeeded.
     */
    @Override
    public final ApiRequest execute(ApiRequest req) throws IOException {
        try {
            if (StringUtils.isNetworkConnected(context)) {

                // Basic認証用キーを取得
                final String basicAuthId = context.getString(R.string.qcm_basic_auth_id);
                final String basicAuthPassword = context.getString(R.string.qcm_basic_auth_password);

                String url = req.getUrl();
                List<NameValuePair> params = req.getParams();

                openConnection(url);

                if (req instanceof AuthorizedRequest) {
                    AuthorizedRequest authReq = (AuthorizedRequest)req;

                    List<NameValuePair> headers = authReq.getHeaders();
                    // Credentials are sent only when both resource strings are non-empty. The
                    // header value is "Basic " plus base64 of "id:password" in UTF-8, with NO_WRAP
                    // so no line break ends up inside the header.
                    if (basicAuthId != null && !basicAuthId.equals("") && basicAuthPassword != null && !basicAuthPassword.equals("")) {
                        if (connection != null) {
                            connection.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((basicAuthId + ":" + basicAuthPassword).getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP));
                        }
                    }

                    if (connection != null) {
                        connection.setRequestProperty("Cookie", "app=1");
                    }

                    // Runs after the fixed Authorization and Cookie values, so a request header
                    // with the same name is applied last.
                    applyHeaders(headers);
                    Logger.debug("headers:" + headers.toString(), null);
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
            // Also runs on the offline path and when an IOException escapes, so the result mirrors
            // whatever body the request holds at that point, possibly none.
            req.setResult(req.getResponseBody());
        }

        return req;
    }

    /**
     * Copies each name/value pair onto the open connection and logs it; a null or empty list or a
     * missing connection is ignored.
     */
    protected final void applyHeaders(List<NameValuePair> headers) {

        if(connection != null && headers != null && headers.size() > 0) {
            for(NameValuePair h : headers) {
                Logger.debug(h.getName() + ":" + h.getValue(), null);
                connection.setRequestProperty(h.getName(), h.getValue());
            }
        }
    }

    public BasicAuthHandler(Context c) {
        super(c);
    }
}
