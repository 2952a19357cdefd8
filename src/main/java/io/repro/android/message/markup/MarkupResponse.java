/*
 * Models the markup API reply: a success flag and the rendered HTML nested under
 * results.message.rendered_html.
 */
package io.repro.android.message.markup;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MarkupResponse implements Serializable {
    public boolean success;
    public MessageResults results;

    public MarkupResponse() {
        results = new MessageResults();
    }

    /**
     * Never throws. A missing success field reads as false, and any missing or mistyped level of
     * the HTML path leaves html null, which callers treat as blank.
     */
    public static MarkupResponse parse(JSONObject json) {
        MarkupResponse result = new MarkupResponse();
        result.success = json.optBoolean("success", false);
        try {
            result.results.message.html = json.getJSONObject("results").getJSONObject("message").getString("rendered_html");
        } catch (JSONException e) {
            result.results.message.html = null;
        }
        return result;
    }
}
