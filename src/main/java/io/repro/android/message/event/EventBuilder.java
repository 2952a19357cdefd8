package io.repro.android.message.event;

import androidx.annotation.NonNull;

import io.repro.android.AppContextHolder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This is a helper class for {@link EventRecord} instance creation.
 *
 * <p>Example:
 *
 * <pre>{@code
 * Event event = new EventBuilder()
 *                 .setName("item_checked_out")
 *                 .setProperties(null)
 *                 .setTimestamp(new Date())
 *                 .build();
 * }</pre>
 */
public class EventBuilder {

  /** Backing instance of event record. */
  private EventRecord event;

  /** Default constructor. */
  public EventBuilder() {
    // A builder wraps a single record, and build returns that same instance rather than a copy.
    event = new EventRecord();
  }

  /** @param count Number of times the event was processed. */
  public @NonNull EventBuilder setCount(int count) {
    event.count = count;
    return this;
  }

  /** @param eventType Event type. */
  public @NonNull EventBuilder setType(@NonNull EventType eventType) {
    event.type = eventType;
    return this;
  }

  /** @param eventName Event name. */
  public @NonNull EventBuilder setName(@NonNull String eventName) {
    event.name = eventName;
    return this;
  }

  /** @param eventTimestamp Event occurrence timestamp. */
  public @NonNull EventBuilder setTimestamp(@NonNull Date eventTimestamp) {
    // The timestamp is stored as the string from formatDate, not as a Date.
    event.timestamp = AppContextHolder.formatDate(eventTimestamp);
    return this;
  }

  /** @param properties Custom properties. */
  public @NonNull EventBuilder setProperties(@NonNull Map properties) {
    event.properties = properties;
    return this;
  }

  /** @param extras Extra properties. */
  public @NonNull EventBuilder setExtras(@NonNull Map extras) {
    event.extras = extras;
    return this;
  }

  /** @param metadata Event metadata. */
  public @NonNull EventBuilder setMetadata(@NonNull JSONObject metadata) {
    event.metadata = metadata;
    return this;
  }

  /**
   * @return A new instance of {@link EventRecord} object.
   */
  public @NonNull EventRecord build() {
    if (event.timestamp == null) {
      // A missing timestamp defaults to the time build is called, not the time the builder was
      // created.
      event.timestamp = AppContextHolder.formatDate(new Date());
    }
    if (event.properties == null) {
      // Properties are never null after build, so callers may read them without a null check.
      // Extras and metadata get no such default and may stay null.
      event.properties = new HashMap();
    }
    // Calling build twice returns the same object, and later setter calls change records already
    // built.
    return event;
  }
}
