/*
 * JSON helpers for org.json types. toMap turns only the top level of an object's text into a map.
 * The two deep-copy methods call each other so nested arrays and objects are copied at every
 * level, and the copy shares no container with the source.
 */
package io.repro.android.util;

import io.repro.android.Logger;
import io.repro.android.ErrorReporter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	public static Map toMap(String jsonString) {
		try {
			HashMap<String, Object> map = new HashMap<String, Object>();
			JSONObject jsonObj = new JSONObject(jsonString);
			String key;
			Iterator<String> keysItr = jsonObj.keys();
			while(keysItr.hasNext()) {
			    key = keysItr.next();
			    // Nested objects and arrays are stored as JSONObject or JSONArray, not converted
			    // to maps or lists.
			    map.put(key, jsonObj.get(key));
			}
			return map;
		} catch (JSONException e) {
			// Text that does not parse as a JSON object is logged, and null is returned, so
			// callers must check for null.
			Logger.error("Failed to convert JSON String to Map: '" + jsonString + "'", e);
		} catch (NullPointerException e) {
			Logger.error("Failed to convert JSON String to Map: '" + jsonString + "'", e);
		}
		return null;
	}
	
	public static JSONArray deepCopyArray(JSONArray src) {
		JSONArray dst = new JSONArray();
		for (int i = 0; i < src.length(); i++) {
			// Plain values such as strings and numbers are shared as they are; only containers are
			// rebuilt, through recursion.
			Object o = src.opt(i);
	        if (o instanceof JSONArray) {
	            o = JsonUtils.deepCopyArray((JSONArray) o);
	        } else if (o instanceof JSONObject) {
	        	o = JsonUtils.deepCopyObject((JSONObject)o);
	        }
	        dst.put(o);
		}
		return dst;
	}
	
	public static JSONObject deepCopyObject(JSONObject src) {
		JSONObject dst = new JSONObject();
		Iterator keys = src.keys();
		while (keys.hasNext()) {
			String key = (String) keys.next();
			// Nested arrays and objects are copied too, as in deepCopyArray.
			Object o = src.opt(key);
			if (o instanceof JSONArray) {
				o = JsonUtils.deepCopyArray((JSONArray) o);
			} else if (o instanceof JSONObject) {
				o = JsonUtils.deepCopyObject((JSONObject) o);
			}
			try {
				dst.put(key, o);
			} catch (JSONException e) {
				// A value that put rejects is reported and its key is left out, while the
				// remaining keys are still copied.
				ErrorReporter.report("invalid JSONObject item key=" + key + ", value=" + o);
			}
		}
		return dst;
	}
}
