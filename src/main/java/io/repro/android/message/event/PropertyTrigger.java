/*
 * Matches an event by one of its property values. matches looks the value up in the event's
 * properties and falls back to its extras. It then chooses a numeric or a text comparison from the
 * value's class and the operator: ordering operators go through numbers, contains goes through
 * text, and equality follows the value's own type. A subclass fills the fields before use.
 */
package io.repro.android.message.event;

import androidx.annotation.NonNull;

import io.repro.android.AppContextHolder;
import io.repro.android.ErrorReporter;
import io.repro.android.Logger;

import java.util.Locale;

public abstract class PropertyTrigger extends Trigger {

  protected String eventName;
  protected String propertyName;
  protected String propertyValue;
  protected PropertyComparison comparator;

  private boolean compareAsNumber(@NonNull Object evValue) {
    final Double evDouble = AppContextHolder.toDouble(evValue);
    final Double trDouble = AppContextHolder.toDouble(propertyValue);

    if (!AppContextHolder.isValidDouble(evDouble) || !AppContextHolder.isValidDouble(trDouble)) {
      Logger.debug(
          String.format(
              Locale.US,
              "event property value or trigger value were not converted to valid"
                  + " Double for TriggerEventProperty, event property: %s, trigger value: %s",
              evValue,
              propertyValue));
      return false;
    }

    Logger.debug(
        String.format(
            Locale.US,
            "Compare as DOUBLE type %.3f with %.3f via operator %s",
            evDouble,
            trDouble,
            comparator.name()));

    // Double.compareTo orders by value, so an event value of 10.5 against a trigger value of 10
    // gives a positive result: MoreThanOrEqual matches and LessThanOrEqual does not.
    int res = evDouble.compareTo(trDouble);

    switch (comparator) {
      case Equal:
        return res == 0;
      case NotEqual:
        return res != 0;
      case MoreThanOrEqual:
        return res >= 0;
      case LessThanOrEqual:
        return res <= 0;
      default:
        return false;
    }
  }

  /**
   * Compares as text after String.valueOf, so an Integer 42 becomes "42" but a Double 42.0 becomes
   * "42.0", which changes the Equal and Contains results.
   */
  private boolean compareAsString(@NonNull Object evValue) {
    String evtVal;

    if (evValue instanceof String) {
      evtVal = (String) evValue;
    } else if (evValue instanceof Number) {
      evtVal = String.valueOf(evValue);
    } else {
      ErrorReporter.report(
          "Event Property Value must be either String or Number class. It was: " + evValue);
      return false;
    }

    Logger.debug(
        String.format(
            Locale.US,
            "Compare as STRING type %s with %s via operator %s",
            evtVal,
            propertyValue,
            comparator.name()));

    // Ordering operators reach default here and give false; matches sends them to compareAsNumber
    // instead.
    switch (comparator) {
      case Equal:
        return evtVal.equals(propertyValue);
      case NotEqual:
        return !evtVal.equals(propertyValue);
      case Contains:
        return evtVal.contains(propertyValue);
      default:
        return false;
    }
  }

  @Override
  public boolean matches(Event e) {
    if (!eventName.equals(e.getName())) return false;

    // Event properties take precedence, and extras are consulted only when the property is absent
    // or mapped to null.
    Object evtProp = e.getProperties().get(propertyName);

    if (evtProp == null && e.getExtras() != null) {
      evtProp = e.getExtras().get(propertyName);
    }

    // A missing property counts as different from any value, so NotEqual matches and every other
    // operator fails.
    if (evtProp == null) {
      // If no other properties define that property name, then
      // if comparator is `not equal` - then return true
      return comparator == PropertyComparison.NotEqual;
    }

    // A String such as "15" is parsed as a number for ordering operators, but Equal compares text,
    // so "15.0" does not equal the trigger value "15".
    if (evtProp instanceof String) {
      if (comparator == PropertyComparison.MoreThanOrEqual
          || comparator == PropertyComparison.LessThanOrEqual) {
        return compareAsNumber(evtProp);
      } else {
        return compareAsString(evtProp);
      }
    }

    // Numbers compare numerically for Equal, NotEqual and the ordering operators, and only
    // Contains falls back to text, so 1234 contains "23".
    if (evtProp instanceof Number) {
      if (comparator == PropertyComparison.Contains) {
        return compareAsString(evtProp);
      } else {
        return compareAsNumber(evtProp);
      }
    }

    // A value of any other class, such as a Boolean or a map, is logged and never matches.
    Logger.error(
        String.format(
            Locale.US,
            "Event property values must be either String or Number subclass. Was: %s",
            evtProp.getClass().getSimpleName()));

    return false;
  }

  @Override
  public String toString() {
    return String.format(
        Locale.US,
        "TriggerType::EventProperty:\n"
            + "    id: %s\n"
            + "    event_name: %s\n"
            + "    property_name: %s\n"
            + "    property_value: %s\n"
            + "   cmp_op: %s",
        id,
        eventName,
        propertyName,
        propertyValue,
        comparator.name());
  }
}
