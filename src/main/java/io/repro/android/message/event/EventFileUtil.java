package io.repro.android.message.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import io.repro.android.AppContextHolder;
import io.repro.android.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

public class EventFileUtil {

  /**
   * Counts the number of events that are already in the directory specified by {@code
   * cacheDestination}, matching the given {@code aEvent} timestamp.
   *
   * @return The number of existing event files that match the {@code aEvent} timestamp.
   */
  private static int countEventFiles(@NonNull Event aEvent, @NonNull File cacheDestination) {
    // A null list result (for example, an I/O error) counts as 0 files.
    String[] matchingFiles = cacheDestination.list(new EventFileNameFilter(aEvent));
    return matchingFiles != null ? matchingFiles.length : 0;
  }

  /**
   * Lists event files in {@code cacheDestination}, specifically the ones that match the {@link
   * EventFileFilter}.
   *
   * @param cacheDestination A directory
   * @return An array of files in {@code cacheDestination} that match the filter.
   */
  public synchronized static @WorkerThread
  @Nullable File[] listEventFiles(@NonNull File cacheDestination) {
    if (cacheDestination == null || !cacheDestination.exists()) {
      Logger.error("EventFileUtil: The specified directory is null or non-existent.");
      return null;
    }

    return cacheDestination.listFiles(new EventFileFilter());
  }

  /**
   * Saves passed {@code aEvent} in the directory specified by {@code cacheDestination}.
   *
   * @param aEvent The event to save
   * @param cacheDestination A directory for the event to be stored
   */
  public synchronized static @WorkerThread void saveEvent(
      @NonNull Event aEvent, @NonNull File cacheDestination) {

    if (aEvent == null) {
      Logger.error("EventFileUtil: The event must not be null.");
      return;
    }

    if (cacheDestination == null || !cacheDestination.exists()) {
      Logger.error(
          "EventFileUtil: The destination directory for the event file does not exist or null.");
      return;
    }

    // The new file takes the next sequence number after the existing files that share its
    // timestamp.
    final int eventCount = countEventFiles(aEvent, cacheDestination) + 1;

    // The three-digit suffix caps this at 999 files per timestamp; later events with that
    // timestamp are dropped with only a log message.
    if (eventCount > 999) {
      Logger.error("EventFileUtil: Reached maximum number of files.");
      return;
    }

    // Zero-padded to three digits, for example 7 becomes "007" and gives "event_<ts>_007.json".
    String eventCountStr = String.format(Locale.US, "%03d", eventCount);
    String fileName =
        String.format(
            Locale.US,
            "event_%s_%s.json",
            AppContextHolder.sanitizeForFileName(aEvent.getTimestamp()),
            eventCountStr);

    JSONObject eventJson = aEvent.toJson();
    File dest = new File(cacheDestination, fileName);

    try {
      AppContextHolder.writeJsonFile(eventJson, dest, true);
    } catch (IOException ioe) {
      // A write failure is only logged; the caller is not told the event was lost.
      Logger.error("EventFileUtil: Failed to write an event file.", ioe);
    }
  }
}
