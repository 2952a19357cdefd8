/*
 * Matches an event when its name equals eventName and its count equals occurrence under the Equal
 * comparator. Subclasses set all three fields before use.
 */
package io.repro.android.message.event;

import io.repro.android.Logger;

import java.util.Locale;

public abstract class OccurrenceTrigger extends Trigger {

  protected String eventName;
  protected long occurrence;
  protected OccurrenceComparison comparator;

  @Override
  public boolean matches(Event e) {
    if (!eventName.equals(e.getName())) return false;

    // The count is read from the event itself, and the int is widened to long for the comparison
    // against occurrence.
    int count = e.getCount();

    Logger.info(
        String.format(
            Locale.US,
            "Advance Trigger state (occurrence) from %d -> %d with limit %d. Event: %s",
            (count - 1),
            count,
            occurrence,
            eventName));

    if (comparator != OccurrenceComparison.Equal) return false;

    // Uses exact equality, so with occurrence 3 only count 3 matches, and counts 2 and 4 fail.
    return count == occurrence;
  }

  @Override
  public String toString() {
    return String.format(
        Locale.US,
        "TriggerType::EventOccurrence:\n"
            + "    id: %s\n"
            + "    event_name: %s\n"
            + "    occurrence: %d\n"
            + "    cmp_op: %s",
        id,
        eventName,
        occurrence,
        comparator.name());
  }
}
