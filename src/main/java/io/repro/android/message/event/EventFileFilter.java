package io.repro.android.message.event;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileFilter;

/** Used internally to filter different type of files in a directory. */
class EventFileFilter implements FileFilter {
  @Override
  public boolean accept(@NonNull File pathname) {
    // Only read-only files count, so a file that can still be written is excluded here.
    return !pathname.canWrite() && pathname.getName().startsWith("event_");
  }
}
