package io.repro.android.message.event;

import androidx.annotation.NonNull;

import io.repro.android.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-name counts held in process memory, shared by all threads through the class lock.
 */
public class EventCounter {

  /**
   * Keys are event names, values are Integer counts.
   */
  private static final @NonNull Map counts = new HashMap();

  /**
   * Increments the count of the specified event.
   *
   * @param eventName The event name.
   * @return The current count for the specified {@code eventName}.
   */
  public static synchronized int incrementCount(@NonNull String eventName) {
    // Get the current count of an existing event with this name.
    final Integer currentCount = (Integer) counts.get(eventName);

    if (currentCount == null) {
      // The event was not tracked before.
      counts.put(eventName, 1);
      Logger.debug(eventName + " event has been tracked for the first time.");
      return 1;
    } else {
      // No overflow guard; counts past Integer.MAX_VALUE wrap around to negative.
      final int incrementedCount = currentCount.intValue() + 1;
      counts.put(eventName, incrementedCount);
      Logger.debug(eventName + " event has been tracked " + incrementedCount + " times.");
      return incrementedCount;
    }
  }

  public static synchronized void clear() {
    counts.clear();
  }
}
