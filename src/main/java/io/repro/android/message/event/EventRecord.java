/*
 * Holds one tracked event in package-visible fields that EventBuilder fills in, and turns it into
 * JSON that EventFileUtil writes to disk. toJson gathers the name, the timestamp and any
 * properties, extras and metadata into one object, and converts properties through mapToJson. The
 * getters return the fields as they are. appLaunchEvent builds a ready-made foreground event
 * stamped with the current time.
 */
package io.repro.android.message.event;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.repro.android.Logger;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Represents tracked Repro Event. */
public class EventRecord implements Event {
  @NonNull EventType type;
  @NonNull String name;
  int count;

  @NonNull String timestamp;
  @Nullable JSONObject metadata;

  @NonNull Map properties;
  @NonNull Map extras;

  EventRecord() {}

  /**
   * Copies each entry into a JSONObject, and a null value becomes JSONObject.NULL so its key is
   * kept. Keys must be Strings, because any other key fails the cast with ClassCastException. If
   * any put throws, the method returns null instead of a partial object, and toJson then leaves
   * properties out.
   */
  private static @Nullable JSONObject mapToJson(@NonNull Map map) {
    JSONObject json = new JSONObject();
    Iterator it = map.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry entry = (Map.Entry) it.next();
      Object obj = entry.getValue() != null ? entry.getValue() : JSONObject.NULL;
      try {
        json.put((String) entry.getKey(), obj);
      } catch (JSONException e) {
        Logger.error("Event: Failed to convert Map to JSON object.");
        return null;
      }
    }
    return json;
  }

  /**
   * Sets no count, properties, extras or metadata, so build supplies an empty properties map,
   * count stays 0 and extras stays null.
   */
  public static Event appLaunchEvent() {
    return new EventBuilder()
        .setName("___repro___app_launch_and_web_session_start")
        .setType(EventType.EventTypeInternalAppCameToForeground)
        .setTimestamp(new Date())
        .build();
  }

  @Override
  public @NonNull EventType getType() {
    return type;
  }

  @Override
  public @NonNull String getName() {
    return name;
  }

  @Override
  public int getCount() {
    return count;
  }

  @Override
  public @NonNull String getTimestamp() {
    return timestamp;
  }

  @Override
  public JSONObject toJson() {
    Map params = new HashMap();
    params.put("name", name);
    params.put("tracked_at", timestamp);
    // A failed conversion returns null here, and the "properties" key is then simply absent from
    // the output.
    JSONObject properties = this.properties != null ? mapToJson(this.properties) : null;
    if (properties != null) {
      params.put("properties", properties);
    }
    // Extras are copied only when present and non-empty, so an empty map leaves the "extras" key
    // out.
    if (extras != null && extras.size() > 0) {
      params.put("extras", extras);
    }
    if (metadata != null) {
      params.put("metadata", metadata);
    }

    return new JSONObject(params);
  }

  @Override
  public @NonNull Map getProperties() {
    return properties;
  }

  @Override
  public @NonNull Map getExtras() {
    return extras;
  }

  @Override
  public @NonNull String toString() {
    // Requires type and properties to be set, because both are dereferenced here.
    return String.format(
        Locale.US,
        "Type: '%s', Name: '%s', Timestamp: '%s', Properties: %s",
        type.name(),
        name,
        timestamp,
        properties.toString());
  }
}
