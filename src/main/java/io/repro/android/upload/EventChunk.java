/*
 * Loads a batch of stored event files into one JSON array, rewriting each event's tracked_at
 * against a reference time. It also records whether the batch holds a foreground-type event or a
 * background event. EventChunkJson turns the result into the upload body. The uploader's result
 * handling uses the background flag to choose between deleting only these files or the whole
 * directory.
 */
package io.repro.android.upload;

import io.repro.android.AppContextHolder;
import io.repro.android.ErrorReporter;
import io.repro.android.Logger;
import io.repro.android.util.TimeFixer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventChunk {

    /**
     * Shared by all chunks; holds the event names that set hasForegroundEvent.
     */
    private static final Set<String> foregroundEventNames = new ForegroundEventNames();

    JSONArray events;
    JSONObject context;
    boolean hasForegroundEvent;
    boolean hasBackgroundEvent;

    /**
     * Files are read in the given order, so the array keeps that order minus any skipped file. An
     * event is deleted from disk and left out if it fails to load, has no usable fixed time, or
     * throws JSONException or NullPointerException. A file that cannot be opened is reported and
     * left in place.
     */
    EventChunk(File[] eventFiles, JSONObject context, long referenceTime) {
        this.events = new JSONArray();
        this.hasForegroundEvent = false;
        this.hasBackgroundEvent = false;
        this.context = context;
        for (File eventFile : eventFiles) {
            try {
                FileInputStream fileInputStream = new FileInputStream(eventFile);
                JSONObject event = AppContextHolder.readJson(fileInputStream);
                String failure;
                if (event == null) {
                    failure = "EventChunk: failed to load json from event file.";
                } else {
                    String trackedAt = event.getString("tracked_at");
                    String fixedTime = TimeFixer.fixTime(trackedAt, referenceTime);
                    if (fixedTime == null || fixedTime.isEmpty()) {
                        failure = "EventChunk: failed to get fixed time.";
                    } else {
                        event.put("tracked_at", fixedTime);
                        String eventName = event.getString("name");
                        // Assigned only while false, so one match sticks: for set_user_profile
                        // followed by a custom event, the flag stays true.
                        if (!hasForegroundEvent) {
                            this.hasForegroundEvent = foregroundEventNames.contains(eventName);
                        }
                        if (!hasBackgroundEvent) {
                            this.hasBackgroundEvent = eventName.equals("___repro___move_to_background");
                        }
                        this.events.put(event);
                        // Skips the shared logging and deletion below, which only the two failure
                        // branches reach.
                        continue;
                    }
                }
                Logger.info(failure);
                AppContextHolder.delete(eventFile);
            } catch (FileNotFoundException e) {
                ErrorReporter.report("EventFileUtil: Failed to load an event file.", e);
                continue;
            } catch (JSONException | NullPointerException e) {
                Logger.warn("EventFileUtil: Failed to get data from json.", e);
                AppContextHolder.delete(eventFile);
                continue;
            }
        }
    }

    JSONObject toJson() {
        try {
            return new EventChunkJson(this);
        } catch (JSONException e) {
            ErrorReporter.report("Failed to build event chunk json.", e);
            return null;
        }
    }

    boolean hasEvents() {
        return this.events.length() != 0;
    }
}
