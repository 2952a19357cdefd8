/*
 * Matches set-user-profile events whose profile key equals key and whose value equals value. The
 * event's properties must carry "key", "type" and "value", and the type string decides whether the
 * values are compared as exact strings or as numbers. A malformed event is reported through
 * ErrorReporter or logged, and never matches.
 */
package io.repro.android.message.event;

import io.repro.android.AppContextHolder;
import io.repro.android.ErrorReporter;
import io.repro.android.Logger;

import java.util.Locale;

public abstract class UserProfileTrigger extends Trigger {

  protected String key;
  protected String value;

  @Override
  public boolean matches(Event e) {
    // Events of any other type are rejected before their properties are read.
    if (e.getType() != EventType.EventTypeInternalSetUserProfile) return false;

    // Compare key
    Object eKey = e.getProperties().get("key");
    Object eType = e.getProperties().get("type");
    Object eValue = e.getProperties().get("value");

    // All three entries are required, and a missing or null entry is reported and gives no match.
    if (eKey == null || eType == null || eValue == null) {
      ErrorReporter.report(
          "SetUserProfile event properties must contain keys: 'key', 'type' and 'value'. But"
              + " was: "
              + e.getProperties());
      return false;
    }

    // The key comparison is exact and case-sensitive, and a non-String key is reported as an
    // error.
    if (eKey instanceof String) {
      if (!key.equals(eKey)) return false;
    } else {
      ErrorReporter.report("SetUserProfileEvent'key must be String. But was: " + eKey);
      return false;
    }

    // Compare values
    boolean res = false;
    String logmsg = "";

    // Check property type
    if (eType instanceof String) {
      String eproptype = (String) eType;

      // The string branch also requires the value itself to be a String, so a "string" type with a
      // numeric value falls through to the failure branch.
      if (eproptype.equals("string") && eValue instanceof String) { // String comparison

        // Strings compared via equality check
        res = value.equals(eValue);

        logmsg =
            String.format(
                Locale.US, "Will compare: %s == %s Results: %s", eValue, value, res ? "TRUE" : "FALSE");
      } else if (eproptype.equals("int") || eproptype.equals("decimal")) { // Number comparison
        // Both sides are parsed as doubles, so an "int" value 5 matches the trigger value "5.0".
        // Only equality is tested here, with no ordering.
        final Double evDouble = AppContextHolder.toDouble(eValue);
        final Double trDouble = AppContextHolder.toDouble(value);

        // If either side is not a valid double, the event does not match, and this is logged only
        // at debug level.
        if (!AppContextHolder.isValidDouble(evDouble) || !AppContextHolder.isValidDouble(trDouble)) {
          Logger.debug(
              String.format(
                  Locale.US,
                  "SetUserProfile event property value or trigger value were not converted to"
                      + " valid Double, event property: %s, trigger value: %s",
                  eValue,
                  value));
          return false;
        }

        res = evDouble.compareTo(trDouble) == 0;

        logmsg =
            String.format(
                Locale.US, "Will compare: %s == %s Results: %s", eValue, value, res ? "TRUE" : "FALSE");
      } else {
        // Unsupported type, or a non-String value for a string type
        logmsg =
            String.format(
                Locale.US,
                "Failed to compare '%s'::(%s) == '%s'::(%s) (PropType was: '%s')",
                value,
                value.getClass().getSimpleName(),
                eValue,
                eValue.getClass().getSimpleName(),
                eproptype);
        // Unknown type strings, such as "bool", end here with a warning and no match.
        Logger.warn(logmsg);
        return false;
      }
    } else {
      ErrorReporter.report(
          "SetUserProfileEvent'property must be String. But was: " + eType);
      return false;
    }

    // Only the two comparison branches reach this point, and each logs its comparison and returns
    // its result.
    Logger.debug(logmsg);
    return res;
  }

  @Override
  public String toString() {
    return String.format(
        Locale.US,
        "TriggerType::SetUserProfile:\n" + "    id: %s\n" + "    key: %s\n" + "    value: %s",
        id,
        key,
        value);
  }
}
