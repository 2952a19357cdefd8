/*
 * Adds a header list to ApiRequest: subclasses call addAuthorization to queue an authorization-jwt
 * pair, and getHeaders exposes that same list. handleResponse is final for all subclasses: it
 * parses through the subclass's parseResponse and stores the result.
 */
package app.api.request;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

import app.api.ApiRequest;
import util.Logger;

/**
 * 認証ヘッダーを付けるAPIリクエストの基底クラス
 */
public abstract class AuthorizedRequest extends ApiRequest
{

	/**
	 * Raw list of BasicNameValuePair headers; it starts empty, so a request that never calls
	 * addAuthorization has no headers.
	 */
	private ArrayList headers = new ArrayList();

	public AuthorizedRequest(Context context)
	{
		 super(context);
	}
	
	public final void addAuthorization (String param)
	{
		 headers.add(new BasicNameValuePair("authorization-jwt", param));
	}
	
    public final List getHeaders() {
        // Returns the live list, not a copy, so changes made by the caller affect this request's
        // headers.
        return headers;
    }

    @Override
    public final void handleResponse(String response)
    {
        // A null response leaves data unchanged.
        if( response != null )
        {
            try
            {
                this.data = this.parseResponse(response);
                Logger.debug("getData:"+data, null);
            }
            catch(Exception ex)
            {
                // Parse failures are logged and swallowed, so data keeps its previous value and no
                // exception leaves this method.
                Logger.error(null, ex);
            }
        }
    }
}
