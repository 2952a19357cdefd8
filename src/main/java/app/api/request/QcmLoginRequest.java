/*
 * Builds a login call to a separate login URL. The stored member number is decrypted with an
 * IV-based key from resources, re-encrypted in ECB mode with another resource key, and
 * URL-encoded. The stored birth date is decrypted before it is sent. No authorization header is
 * added by this class.
 */
package app.api.request;

import android.content.Context;

import java.net.URLEncoder;

import app.support2.CryptoHelper;
import util.JsonMapper;
import util.Logger;
import util.StringUtils;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.QcmBean;

public final class QcmLoginRequest extends AuthorizedRequest
{
    /**
     * 
     * @param context
     * @param memberNo 暗号化された会員番号
     * @param birth 保存された生年月日
     * @param appId アプリID
     */
    public QcmLoginRequest(Context context, String memberNo, String birth, String appId)
    {
        super(context);
        try
        {
        	// getBytes() without a charset uses the platform default to turn the key and IV
        	// strings into bytes.
        	String decrypedMember = CryptoHelper.decryptWithIv(
        			memberNo
        			, context.getString(R.string.qcm_ec_enctypt_key).getBytes()
        			, context.getString(R.string.qcm_ec_init_vector).getBytes());
        	
            String encrypedMember = URLEncoder.encode(CryptoHelper.encryptEcb(decrypedMember, context.getString(R.string.qcm_api_enctypt_key)),"UTF-8");
            String shapedBirth = CryptoHelper.decryptStored(context,birth);

            // Parameters are added only after every crypto and encoding step succeeds, so any
            // failure above leaves the request with none of them.
            addParam("number",encrypedMember);
            addParam("birth", shapedBirth);
            addParam("is_auto","1");

            addParam("appId", appId);
        } catch (Exception ex) {
            Logger.error(null, ex);
        }
    }
    
    @Override
    public String getUrl(Context context)
    {
        return context.getString(R.string.qcm_api_login_url);
    }

    @Override
    public Object parseResponse(String result) 
    {
    	QcmBean bean = null;
    	// Null is returned both for an empty reply and for a mapping failure, which is logged.
    	if(!StringUtils.isEmpty(result)){
    		try
    		{
    			 bean = JsonMapper.fromJson(result, QcmBean.class);
    		}
    		catch(Exception ex)
    		{
    			Logger.error(null, ex);
    		}
    	}
        return bean;
    }
}
