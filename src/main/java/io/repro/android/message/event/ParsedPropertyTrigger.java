/*
 * Builds a property trigger from a condition object. It requires event_name, property_name,
 * property_value and evaluation_comparator, and reads the value with getString so later
 * comparisons convert it as needed.
 */
package io.repro.android.message.event;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsedPropertyTrigger extends PropertyTrigger {

  public ParsedPropertyTrigger(@NonNull JSONObject condition) throws JSONException {
    super();
    eventName = condition.getString("event_name");
    propertyName = condition.getString("property_name");
    propertyValue = condition.getString("property_value");
    String cmpOp = condition.getString("evaluation_comparator");
    comparator = PropertyComparison.fromString(cmpOp);
  }
}
