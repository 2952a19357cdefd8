/*
 * Serves three API calls through one class, chosen by which constructor runs: mode 0 calls
 * getEcEncryptKey, mode 1 calls isActi and mode 2 calls regUserMgrId. The mode set in the
 * constructor later selects the response parser. All three post to the same base URL.
 */
package app.api.request;

import android.content.Context;
import android.os.Build;

import app.api.ApiRequest;
import util.JsonMapper;
import util.StringUtils;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.EncryptKeyBean;
import jp.co.quaroro.scout.bean.ResultBean;
import jp.co.quaroro.scout.bean.UserBaseBean;

public final class EncryptKeyRequest
        extends ApiRequest
{
    /**
     * Holds 0, 1 or 2, fixed by the constructor and read by getUrl and parseResponse.
     */
    private final int mode;

    public EncryptKeyRequest(Context context, String userMgrId, String uuid)
    {
        super(context);
        this.mode = 0;

        addParam("method", "getEcEncryptKey");
        addParam("appliMgrId", "YOUR_APPLI_MGR_ID");
        addParam("userMgrId", userMgrId);
        addParam("uuid", uuid);
    }

    public EncryptKeyRequest(Context context, UserBaseBean userBean)
    {
        super(context);
        this.mode = 1;

        // isActi also reports the app version, the Android release and the push device token taken
        // from the user bean, so userBean must not be null.
        addParam("method", "isActi");
        addParam("appliMgrId", "YOUR_APPLI_MGR_ID");
        addParam("userMgrId", userBean.getCstNo());
        addParam("uuid", userBean.getUuid());

        addParam("appliVer", StringUtils.getAppVersion(context));
        addParam("osVer", Build.VERSION.RELEASE);
        addParam("pushNotiDevId", userBean.getDevTkn());
    }

    public EncryptKeyRequest(Context context, String uuid)
    {
        super(context);
        this.mode = 2;

        addParam("method", "regUserMgrId");
        addParam("appliMgrId", "YOUR_APPLI_MGR_ID");
        addParam("uuid", uuid);
    }

    @Override
    public String getUrl(Context context)
    {
        // Every branch and the fallback return api_url_base, so mode does not change the endpoint.
        switch (this.mode)
        {
            case 0:
                return context.getString(R.string.api_url_base);
            case 1:
                return context.getString(R.string.api_url_base);
        }
        return context.getString(R.string.api_url_base);
    }

    @Override
    public Object parseResponse(String response)
            throws IllegalAccessException, InstantiationException
    {
        // Mode 0 maps to EncryptKeyBean and mode 1 to ResultBean; mode 2 falls through and returns
        // the raw response string unparsed.
        switch (this.mode)
        {
            case 0:
                return JsonMapper.fromJson(response, EncryptKeyBean.class);
            case 1:
                return JsonMapper.fromJson(response, ResultBean.class);
        }
        return response;
    }
}
