/*
 * Groups three calls under one class, keyed by the constructor's mode. Mode 0 fetches a version
 * document from its own URL with no parameters, mode 1 calls getStampStatus and mode 2 calls
 * regLogoutDate, both on the base URL. parseResponse turns the version document into a
 * LatestAppVersionBean and the other two replies into a ResultBean through parseResult.
 */
package app.api.request;

import android.content.Context;

import app.api.ApiRequest;
import util.JsonMapper;
import util.Logger;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.LatestAppVersionBean;
import jp.co.quaroro.scout.bean.ResultBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新バージョン取得APIのリクエスト
 */
public final class LatestVersionRequest extends ApiRequest
{
    /**
     * Holds 0, 1 or 2, set once by the chosen constructor.
     */
    private final int mode;

    /**
     * No addParam calls are made, so the version request carries no parameters.
     */
    public LatestVersionRequest(Context context)
    {
        super(context);
        mode = 0;
    }

    /**
     * スタンプ状態（設定値）を取得する（getStampStatus API）
     * @param context
     * @param userMgrId
     * @param uuid
     */
    public LatestVersionRequest(Context context, String userMgrId, String uuid)
    {
        super(context);
        mode = 1;

        // パラメータ設定
        addParam("method", "getStampStatus");
        addParam("appliMgrId", "YOUR_APPLI_MGR_ID");
        addParam("userMgrId", userMgrId);
        addParam("uuid", uuid);
    }

    public LatestVersionRequest(Context context, String userMgrID, String uuid, String logoutDate)
    {
        super(context);
        mode = 2;

        // Sends the logout timestamp exactly as given; its format is up to the caller.
        addParam("method", "regLogoutDate");
        addParam("appliMgrId", "YOUR_APPLI_MGR_ID");
        addParam("userMgrId",userMgrID);
        addParam("uuid",uuid);
        addParam("logoutDate",logoutDate);
    }

    @Override
    public String getUrl(Context context)
    {
        switch( mode )
        {
            case 0:
                // Only mode 0 uses app_version_url; every other mode uses api_url_base.
                return context.getString(R.string.app_version_url);
            case 1:
                return context.getString(R.string.api_url_base);
            case 2:
                return context.getString(R.string.api_url_base);
        }
        return context.getString(R.string.api_url_base);
    }

    @Override
    public Object parseResponse(String result)
            throws IllegalAccessException, InstantiationException
    {
        switch( mode )
        {
            case 0:
                LatestAppVersionBean latestAppVersionBean = null;
                try
                {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only the object under "android" is mapped. For a reply like {"ios":{...}}
                    // the key is missing, and null is returned.
                    if (jsonObject.has("android"))
                    {
                        latestAppVersionBean = JsonMapper.fromJsonObject(jsonObject.getJSONObject("android"), LatestAppVersionBean.class);
                    }
                }
                catch (JSONException e)
                {
                    // Malformed JSON is logged and also yields null rather than an exception.
                    Logger.error(null, e);
                }
                return latestAppVersionBean;
            case 1:
                return this.parseResult(result);
            case 2:
                return this.parseResult(result);
        }
        return this.parseResult(result);
    }

    public ResultBean parseResult(String result)
            throws IllegalAccessException, InstantiationException
    {
        // Every mode maps to ResultBean; the switch does not change the target type.
        switch( mode )
        {
            case 1:
                return JsonMapper.fromJson(result, ResultBean.class);
        }
        return JsonMapper.fromJson(result, ResultBean.class);
    }
}
