package io.repro.android.message.event;

import androidx.annotation.NonNull;

import java.util.Map;

import org.json.JSONObject;

/**
 * Read-only view of a tracked event, used for trigger matching and file persistence.
 */
public interface Event {

  @NonNull EventType getType();

  @NonNull String getName();

  int getCount();

  @NonNull String getTimestamp();

  /** @return The event information in the form of a JSON object. */
  JSONObject toJson();

  /** @return Event properties as a map. */
  @NonNull Map getProperties();

  /** @return Extra event properties as a map. */
  @NonNull Map getExtras();
}
