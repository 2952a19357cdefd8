/*
 * Sends one of three calls to the base URL: getUserAttribute (mode 1), getBarcodeUrl (mode 0 or
 * any value other than 2) or regUserMessCpnRela3 (mode 2). parseResponse picks UserAttributeBean
 * for mode 1 and BarcodeUrlBean for mode 0. For any other mode, including 2, it returns the raw
 * reply.
 */
package app.api.request;

import android.content.Context;

import app.api.ApiRequest;
import util.JsonMapper;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.BarcodeUrlBean;
import jp.co.quaroro.scout.bean.UserAttributeBean;

/**
 * 顧客属性(getUserAttribute API)のリクエスト
 */
public final class UserAttributeRequest extends ApiRequest
{
    /**
     * Set to 1 by the three-argument constructor, otherwise to the caller's value.
     */
    private final int mode;

    /**
     * 顧客属性取得
     * @param context
     * @param userMgrId お客様管理番号
     * @param uuid 顧客UUID
     */
    public UserAttributeRequest(Context context, String userMgrId, String uuid)
    {
        super(context);
        mode = 1;

        addParam("method", "getUserAttribute");
        addParam("appliMgrId", "YOUR_APPLI_MGR_ID");
        addParam("userMgrId", userMgrId);
        addParam("uuid", uuid);
    }

    /**
     * バーコードIDから遷移先URLを取得(getBarcodeUrl API)。
     * mode が 2 のときは regUserMessCpnRela3 API で、barcodeId を lastTime として送る
     * @param context
     * @param userMgrId お客様管理番号
     * @param uuid 顧客UUID
     * @param barcodeId 読み取られたバーコード
     * @param mode モード
     */
    public UserAttributeRequest(Context context, String userMgrId, String uuid, String barcodeId, int mode)
    {
        super(context);
        // This mode also drives parseResponse, so 0 is the value that pairs the getBarcodeUrl call
        // with a BarcodeUrlBean reply.
        this.mode = mode;

        switch (mode)
        {
            case 2:
                addParam("method", "regUserMessCpnRela3");
                addParam("appliMgrId", "YOUR_APPLI_MGR_ID");
                addParam("userMgrId", userMgrId);
                addParam("uuid", uuid);
                // With a null barcodeId the call is sent without lastTime at all, and the
                // remaining parameters are left as added above.
                if( barcodeId == null )
                    return;
                addParam("lastTime", barcodeId);
                break;

            default:
                addParam("method", "getBarcodeUrl");
                addParam("appliMgrId", "YOUR_APPLI_MGR_ID");
                addParam("userMgrId", userMgrId);
                addParam("uuid", uuid);
                addParam("barcode", barcodeId);
                break;
        }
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
                return JsonMapper.fromJson(result, BarcodeUrlBean.class);
            case 1:
                return JsonMapper.fromJson(result, UserAttributeBean.class);
        }
        // Mode 2 and any other unlisted mode get the reply string back unparsed.
        return result;
    }
}
