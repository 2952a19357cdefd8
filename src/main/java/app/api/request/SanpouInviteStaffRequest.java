/*
 * Handles two calls chosen by the constructor: mode 0 calls getSanpouInviteStaff for one staff ID,
 * and mode 1 calls regUserInfo to register the user's profile, device and app details. Both go to
 * the base URL. The mode selects SanpouInviteStaffResultBean or ResultBean as the parse target.
 */
package app.api.request;

import android.content.Context;
import android.os.Build;

import app.api.ApiRequest;
import util.JsonMapper;
import util.StringUtils;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.ResultBean;
import jp.co.quaroro.scout.bean.SanpouInviteStaffResultBean;
import jp.co.quaroro.scout.bean.UserBaseBean;

public final class SanpouInviteStaffRequest extends ApiRequest
{
    /**
     * Holds 0 or 1, fixed by the constructor used.
     */
    private final int mode;

    public SanpouInviteStaffRequest(Context context, String APPID, String staffId)
    {
        super(context);
        mode = 0;

        addParam("method", "getSanpouInviteStaff");
        addParam("appliMgrId","YOUR_APPLI_MGR_ID");
        addParam("APPID",APPID);
        addParam("staffId",staffId);
        // type is always "admit" for this call.
        addParam("type","admit");
    }

    /**
     * 会員情報を登録する(regUserInfo API)
     * @param context
     * @param userBean 顧客情報
     * @param userAreaSid 地域
     * @param birth 生年月日
     * @param sex 性別
     * @param pushNotiStat プッシュ通知状況
     * @param skinSid スキン
     */
    public SanpouInviteStaffRequest(Context context, UserBaseBean userBean, String userAreaSid, String birth, String sex, int pushNotiStat, String skinSid)
    {
        super(context);
        mode = 1;

        addParam("method", "regUserInfo");
        addParam("appliMgrId", "YOUR_APPLI_MGR_ID");
        // userMgrId, uuid and the push device ID come from userBean, which must be non-null.
        addParam("userMgrId", userBean.getCstNo());
        addParam("uuid", userBean.getUuid());
        addParam("appliVer", StringUtils.getAppVersion(context));
        // os is sent as the fixed value "1".
        addParam("os", "1");
        addParam("osVer", Build.VERSION.RELEASE);

        addParam("userAreaSid", userAreaSid);
        addParam("sex", sex);
        addParam("birth", birth);
        // The int is sent as decimal text; for example, 1 becomes "1".
        addParam("pushNotiStat", Integer.toString(pushNotiStat));
        addParam("pushNotiDevId", userBean.getDevTkn());
        addParam("skinSid", skinSid);
    }

    @Override
    public String getUrl(Context context)
    {
        // Both modes and the fallback resolve to api_url_base.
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
                return JsonMapper.fromJson(result, SanpouInviteStaffResultBean.class);
            case 1:
                return JsonMapper.fromJson(result, ResultBean.class);
        }
        // The constructors set only 0 or 1, so this raw-string return is reached only if mode held
        // another value.
        return result;
    }
}
