/*
 * Builds an occurrence trigger from a condition object by reading event_name, occurrence and
 * evaluation_comparator, and a missing key throws JSONException.
 */
package io.repro.android.message.event;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class ParsedOccurrenceTrigger extends OccurrenceTrigger {
  public ParsedOccurrenceTrigger(@NonNull JSONObject condition) throws JSONException {
    super();
    eventName = condition.getString("event_name");
    occurrence = condition.getLong("occurrence");

    // Values of 1 or less are rejected with IllegalArgumentException before the comparator is
    // read.
    if (occurrence < 2) {
      throw new IllegalArgumentException(
          "TriggerEventOccurrence::occurrence should never be below 2. Was: " + occurrence);
    }

    String cmpOp = condition.getString("evaluation_comparator");
    comparator = OccurrenceComparison.fromString(cmpOp);
  }
}
