/*
 * Sends one of two calls, chosen by the mode argument: getSanpouInviteList or
 * regUserStampAndBonus3, both on the base URL. The same mode later picks the JSON target type.
 */
package app.api.request;

import android.content.Context;

import app.api.ApiRequest;
import util.JsonMapper;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.SanpouInviteStaffBean;
import jp.co.quaroro.scout.bean.StampStatusBean;

/**
 * 招待リスト取得(getSanpouInviteList API)のリクエスト
 */
public final class SanpouInviteListRequest extends ApiRequest
{
    private final int mode;

    public SanpouInviteListRequest(Context context, String APPID, String type, int mode)
    {
        super(context);
        this.mode = mode;

        // Only 1 selects the stamp-and-bonus call; 0 and any other value build the invite list
        // call.
        switch (mode)
        {
            case 0:
            default:
                addParam("method", "getSanpouInviteList");
                addParam("appliMgrId", "YOUR_APPLI_MGR_ID");
                addParam("APPID", APPID);
                addParam("type", type);
                break;
            case 1:
                addParam("method", "regUserStampAndBonus3");
                addParam("appliMgrId", "YOUR_APPLI_MGR_ID");
                // In mode 1 the APPID argument is sent as userMgrId and the type argument as uuid.
                addParam("userMgrId", APPID);
                addParam("uuid", type);
                break;
        }

    }

    @Override
    public String getUrl(Context context)
    {
        switch( mode )
        {
            case 0:
                // Both this case and the fallback give api_url_base.
                return context.getString(R.string.api_url_base);
        }
        return context.getString(R.string.api_url_base);
    }

    @Override
    public Object parseResponse(String result)
            throws IllegalAccessException, InstantiationException
    {
        // Only mode 0 maps to SanpouInviteStaffBean. Every other value maps to StampStatusBean,
        // including a value such as 5 that the constructor treated as the default invite list
        // call.
        switch( mode )
        {
            case 0:
                return JsonMapper.fromJson(result, SanpouInviteStaffBean.class);
            default:
                return JsonMapper.fromJson(result, StampStatusBean.class);
        }
    }
}
