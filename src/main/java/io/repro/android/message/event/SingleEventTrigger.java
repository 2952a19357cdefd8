/*
 * Matches any event whose name equals eventName exactly and ignores its type, count and
 * properties. toString describes the target id and the name as text.
 */
package io.repro.android.message.event;

import androidx.annotation.NonNull;

import java.util.Locale;

public abstract class SingleEventTrigger extends Trigger {

  protected String eventName;

  @Override
  public boolean matches(@NonNull Event e) {
    return eventName.equals(e.getName());
  }

  @Override
  public String toString() {
    return String.format(
        Locale.US,
        "TriggerType::SingleEvent:\n" + "    id: %s\n" + "    event_name: %s",
        id,
        eventName);
  }
}
