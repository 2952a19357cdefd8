/*
 * Builds a single-event trigger from a condition object by reading its required event_name, and
 * throws JSONException if that key is absent.
 */
package io.repro.android.message.event;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsedSingleEventTrigger extends SingleEventTrigger {
  public ParsedSingleEventTrigger(@NonNull JSONObject condition) throws JSONException {
    super();
    eventName = condition.getString("event_name");
  }
}
