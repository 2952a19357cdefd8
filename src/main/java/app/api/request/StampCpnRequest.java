/*
 * Covers stamp and coupon calls on the base URL, keyed by a mode. The modes are execStampTrans2
 * (0), regLoginDate (2) and resetSanpouBadge (3); the int constructor builds
 * getUserStampCpnCntAndPeriod for any value other than 3. parseResponse turns mode 0 and mode 2
 * replies into a ResultBean through parseResult and mode 1 replies into a
 * StampCpnCntAndPeriodBean. Replies for other modes come back as raw strings.
 */
package app.api.request;

import android.content.Context;

import app.api.ApiRequest;
import util.JsonMapper;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.ResultBean;
import jp.co.quaroro.scout.bean.StampCpnCntAndPeriodBean;

/**
 * スタンプ・クーポン関連APIのリクエスト
 */
public final class StampCpnRequest extends ApiRequest
{
    /**
     * Set to 0 or 2 by the string-only constructors, or to the caller's value by the int
     * constructor.
     */
    private final int mode;

    /**
     * スタンプ・クーポンIDの移行申請(execStampTrans2 API)
     * @param context
     * @param userMgrID
     * @param uuid
     * @param oldAppID
     */
    public StampCpnRequest(Context context, String userMgrID, String uuid, String oldAppID)
    {
        super(context);
        mode = 0;

        this.addParam("method", "execStampTrans2");
        this.addParam("appliMgrId", "YOUR_APPLI_MGR_ID");
        this.addParam("userMgrId", userMgrID);
        this.addParam("uuid", uuid);
        this.addParam("oldAppId", oldAppID);
    }

    public StampCpnRequest(Context context, String userMgrId, String uuid, String loginDate,String token)
    {
        super(context);
        // Mode 1 is skipped here; it comes only from the int constructor.
        mode = 2;

        addParam("method", "regLoginDate");
        addParam("appliMgrId", "YOUR_APPLI_MGR_ID");
        addParam("userMgrId", userMgrId);
        addParam("uuid",uuid);
        addParam("loginDate",loginDate);
        addParam("token",token);
    }

    /**
     * スタンプとクーポン枚数情報を取得する(getUserStampCpnCntAndPeriod API)。
     * mode が 3 のときはスタンプ、特典のバッジを初期化する（resetSanpouBadge API）
     * @param context
     * @param userMgrId お客様管理番号
     * @param uuid 顧客UUID
     * @param mode モード
     */
    public StampCpnRequest(Context context, String userMgrId, String uuid, int mode)
    {
        super(context);
        this.mode = mode;

        // パラメータ設定
        if (mode != 3)
        {
            // Reached for any mode except 3. With mode 1 the reply is later mapped to
            // StampCpnCntAndPeriodBean.
            addParam("method", "getUserStampCpnCntAndPeriod");
            addParam("appliMgrId", "YOUR_APPLI_MGR_ID");
            addParam("userMgrId", userMgrId);
            addParam("uuid", uuid);
            // Returning here keeps the resetSanpouBadge parameters below from also being added.
            return;
        }
        addParam("method", "resetSanpouBadge");
        addParam("appliMgrId", "YOUR_APPLI_MGR_ID");
        addParam("userMgrId", userMgrId);
        addParam("uuid", uuid);
    }

    @Override
    public String getUrl(Context context)
    {
        // Every mode and the fallback resolve to api_url_base.
        switch( mode )
        {
            case 0:
                return context.getString(R.string.api_url_base);
            case 1:
                return context.getString(R.string.api_url_base);
            case 2:
                return context.getString(R.string.api_url_base);
            case 3:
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
                return this.parseResult(result);
            case 1:
                return JsonMapper.fromJson(result, StampCpnCntAndPeriodBean.class);
            case 2:
                return this.parseResult(result);
        }
        // Mode 3 (the badge reset) and any unlisted mode return the reply unparsed.
        return result;
    }

    public ResultBean parseResult(String result)
            throws IllegalAccessException, InstantiationException
    {
        // Mode does not change the result: every path maps to ResultBean.
        switch( mode )
        {
            case 0:
                return JsonMapper.fromJson(result, ResultBean.class);
        }
        return JsonMapper.fromJson(result, ResultBean.class);
    }
}
