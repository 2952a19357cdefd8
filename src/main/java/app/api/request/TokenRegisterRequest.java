/*
 * Two calls share this class. Mode 0 sends a caller-named API method with a lastTime value and
 * maps the reply to ResultTCpnCntBean. Mode 1 registers a token through regTokenId and maps the
 * reply to ResultBean. Both use the base URL.
 */
package app.api.request;

import android.content.Context;

import app.api.ApiRequest;
import util.JsonMapper;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.ResultBean;
import jp.co.quaroro.scout.bean.ResultTCpnCntBean;

/**
 * トークン登録(regTokenId API)などのリクエスト
 */
public final class TokenRegisterRequest extends ApiRequest
{
    /**
     * Holds 0 or 1, fixed by the constructor used.
     */
    private final int mode;

    /**
     * 指定したメソッドのAPIを lastTime 付きでリクエストする
     * @param context
     * @param method APIメソッド名
     * @param userMgrId お客様管理番号
     * @param uuid 顧客UUID
     * @param lastTime 最終取得時刻
     */
    public TokenRegisterRequest(Context context, String method, String userMgrId, String uuid, String lastTime)
    {
        super(context);
        mode = 0;

        // The method name comes from the caller; the other parameters are the same whichever
        // method is named.
        addParam("method", method);
        addParam("appliMgrId","YOUR_APPLI_MGR_ID");
        addParam("userMgrId", userMgrId);
        addParam("uuid",uuid);
        // lastTime is passed through as given, with no formatting applied here.
        addParam("lastTime", lastTime);
    }

    public TokenRegisterRequest( Context context, String userMgrId, String uuid, String token )
    {
        super(context);
        mode = 1;

        addParam( "method", "regTokenId" );
        addParam("appliMgrId", "YOUR_APPLI_MGR_ID" );
        addParam( "userMgrId", userMgrId );
        addParam( "uuid", uuid );
        addParam( "token", token );
    }

    @Override
    public String getUrl(Context context)
    {
        // Both modes resolve to api_url_base.
        switch( mode )
        {
            case 0:
                return context.getString(R.string.api_url_base);
        }
        return context.getString(R.string.api_url_base);
    }

    @Override
    public Object parseResponse(String result)
        throws IllegalAccessException, InstantiationException
    {
        switch ( mode )
        {
            case 0:
                return JsonMapper.fromJson(result, ResultTCpnCntBean.class);
        }
        // Mode 1, and any other non-zero value, maps to ResultBean.
        return JsonMapper.fromJson(result, ResultBean.class);
    }
}
