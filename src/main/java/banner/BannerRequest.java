/*
 * Volley request that GETs a JSON object from the given URL and passes the parsed object or the
 * error to the listeners.
 */
package banner;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * バナー情報(JSON)をGETで取得するVolleyリクエスト
 */
public final class BannerRequest extends JsonObjectRequest {

    public BannerRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }
}
