/*
 * Builds a getAuthInfo call to the shared base API URL. It sends the fixed appliMgrId together
 * with the caller's userMgrId and uuid, and maps the JSON reply onto an AuthInfoBean.
 */
package app.api.request;

import android.content.Context;

import app.api.ApiRequest;
import util.JsonMapper;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.AuthInfoBean;

/**
 * 認証情報(getAuthInfo API)のリクエスト
 */
public final class AuthInfoRequest extends ApiRequest
{
    public AuthInfoRequest(Context context, String userMgrId, String uuid)
    {
        super(context);
        addParam("method", "getAuthInfo");
        addParam("appliMgrId", "YOUR_APPLI_MGR_ID");
        addParam("userMgrId", userMgrId);
        addParam("uuid", uuid);
    }

    @Override
    public String getUrl(Context context)
    {
        return context.getString(R.string.api_url_base);
    }

    @Override
    public Object parseResponse(String result)
            throws IllegalAccessException, InstantiationException
    {
        // Nothing is caught here, so any exception from the mapper reaches the caller.
        return JsonMapper.fromJson(result, AuthInfoBean.class);
    }
}
