/*
 * Base of an API call: a subclass adds form parameters with addParam and supplies getUrl and
 * parseResponse. An executor reads the parameters and URL and records the status and body through
 * the setters. It then calls setResult, which parses the body into the object that getResult
 * returns and the callback receives.
 */
package app.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import app.network.ResponseCallback;
import util.Logger;

/**
 * APIリクエストの基底クラス。パラメータ、送信先URL、応答の解析結果と通知先を持つ。
 */
public abstract class ApiRequest
{
    protected final Context context;

    /**
     * Kept in insertion order; getParams returns this same list, not a copy.
     */
    private final List<NameValuePair> params = new ArrayList<NameValuePair>();

    /** HTTPステータス。未接続のときは -1 のまま */
    private int statusCode = -1;

    private String responseBody = null;

    /** 応答を解析した結果 */
    protected Object data = null;

    private ResponseCallback callback = null;

    protected ApiRequest(Context context)
    {
        this.context = context;
    }

    protected final void addParam(String name, String value)
    {
        params.add(new BasicNameValuePair(name, value));
    }

    public final List<NameValuePair> getParams()
    {
        return params;
    }

    public abstract String getUrl(Context context);

    public final String getUrl()
    {
        // Uses the context given at construction.
        return getUrl(context);
    }

    public abstract Object parseResponse(String response)
            throws IllegalAccessException, InstantiationException;

    /**
     * A null response leaves data as it was, so the result stays null when no body was read. A
     * parse exception is logged and also leaves data unchanged.
     */
    public void handleResponse(String response)
    {
        if (response != null)
        {
            try
            {
                this.data = this.parseResponse(response);
            }
            catch (Exception ex)
            {
                Logger.error(null, ex);
            }
        }
    }

    public final void setResult(String response)
    {
        handleResponse(response);
    }

    public final Object getResult()
    {
        return data;
    }

    public final void setStatusCode(int statusCode)
    {
        this.statusCode = statusCode;
    }

    public final int getStatusCode()
    {
        return statusCode;
    }

    public final void setResponseBody(String responseBody)
    {
        this.responseBody = responseBody;
    }

    public final String getResponseBody()
    {
        return responseBody;
    }

    public final void setCallback(ResponseCallback callback)
    {
        this.callback = callback;
    }

    public final ResponseCallback getCallback()
    {
        return callback;
    }
}
