/*
 * Builds a logout call to its own URL and carries the token only as an authorization-jwt header of
 * the form "Bearer <jwt>"; the reply is mapped to a QcmBean.
 */
package app.api.request;

import android.content.Context;

import util.JsonMapper;
import util.Logger;
import util.StringUtils;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.QcmBean;

public final class QcmLogoutRequest extends AuthorizedRequest
{
   
    /**
     * 
     * @param context
     * @param jwt 認証トークン
     */
    public QcmLogoutRequest(Context context, String jwt)
    {
        super(context);

        // A null jwt becomes the text "Bearer null" through string concatenation.
        addAuthorization("Bearer " + jwt);
    }
    
    @Override
    public String getUrl(Context context)
    {
        return context.getString(R.string.qcm_api_logout_url);
    }

    @Override
    public Object parseResponse(String result) 
    {
    	QcmBean bean = null;
    	// Empty replies and mapping failures both give null; failures are logged.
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
