/*
 * Accepts directory entries whose names start with "event_", the event's timestamp after
 * AppContextHolder.sanitizeForFileName, and an underscore, so every file saved for that same
 * timestamp is picked up.
 */
package io.repro.android.message.event;

import androidx.annotation.NonNull;

import io.repro.android.AppContextHolder;

import java.io.File;
import java.io.FilenameFilter;

/** Used internally to filter files that share this event's timestamp prefix. */
class EventFileNameFilter implements FilenameFilter {

  final Event event;

  @Override
  public boolean accept(File dir, String name) {
    // The prefix is rebuilt on every call from the event's current timestamp, using the same
    // pattern EventFileUtil.saveEvent uses for file names.
    String anticipated = "event_" + AppContextHolder.sanitizeForFileName(event.getTimestamp()) + "_";
    return name.startsWith(anticipated);
  }

  EventFileNameFilter(@NonNull Event event) {
    this.event = event;
  }
}
