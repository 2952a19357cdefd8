/*
 * Turns trigger JSON into a Trigger. parseTrigger maps the "type" string to a TriggerType and
 * passes the nested "condition" object to the matching parsed subclass. It then binds the result
 * to an in-app message with the given id. Malformed JSON raises JSONException, and unsupported
 * types or values raise IllegalArgumentException; both reach the caller.
 */
package io.repro.android.message.event;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/** This class is used internally to convert JSON objects to trigger instances. */
public final class TriggerFactory {

  private static Trigger createTrigger(TriggerType type, JSONObject triggerJson)
      throws JSONException {
    switch (type) {
      case TriggerTypeSingleEvent:
        return new ParsedSingleEventTrigger(triggerJson);
      case TriggerTypeEventOccurrence:
        // Accepts only occurrence triggers whose evaluation_type is "session", read from the
        // condition object. Any other value throws IllegalArgumentException, and a missing key
        // throws JSONException.
        if (!triggerJson.getString("evaluation_type").equals("session")) {
          throw new IllegalArgumentException(
              "EventOccurrence Trigger sub-type not supported. 'evaluation_type' == "
                  + triggerJson.getString("evaluation_type"));
        }
        return new ParsedOccurrenceTrigger(triggerJson);
      case TriggerTypeEventProperty:
        return new ParsedPropertyTrigger(triggerJson);
      case TriggerTypeEventSetUserProfile:
        return new ParsedUserProfileTrigger(triggerJson);
      default:
        throw new IllegalArgumentException("Trigger type not supported: " + type.toString());
    }
  }

  public static TriggerCondition parseTrigger(@NonNull String id, JSONObject triggerJson)
      throws JSONException {
    // The type is resolved before the condition is read, so an unknown type fails even when
    // "condition" is missing.
    TriggerType t = TriggerType.fromString(triggerJson.getString("type"));
    JSONObject triggerCondition = triggerJson.getJSONObject("condition");
    Trigger trigger = createTrigger(t, triggerCondition);
    // setTarget runs only after the subclass constructor has finished, so id and targetType are
    // still null while parsing.
    trigger.setTarget(TriggerTargetType.TriggerTargetTypeInAppMessage, id);
    return trigger;
  }
}
