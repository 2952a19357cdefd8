/*
 * Builds the upload body from a chunk: its context and events, plus the current user from
 * ContextStore only when the chunk holds a foreground-type event.
 */
package io.repro.android.upload;

import io.repro.android.ContextStore;

import org.json.JSONException;
import org.json.JSONObject;

class EventChunkJson extends JSONObject {
    final EventChunk chunk;

    EventChunkJson(EventChunk eventChunk) throws JSONException {
        super();
        this.chunk = eventChunk;
        this.put("context", eventChunk.context);
        this.put("events", eventChunk.events);
        if (eventChunk.hasForegroundEvent) {
            this.put("user", ContextStore.getUser());
        }
    }
}
