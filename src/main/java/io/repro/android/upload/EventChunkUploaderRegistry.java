/*
 * Keeps one uploader per session id in a static map guarded by the class lock, and prunes
 * uploaders that belong to other sessions and are idle.
 */
package io.repro.android.upload;

import io.repro.android.Logger;
import io.repro.android.ContextStore;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EventChunkUploaderRegistry {

    private final static Map<String, EventChunkUploader> uploaders =
            new HashMap<String, EventChunkUploader>();

    public static synchronized EventChunkUploader get(String sessionId) {
        return uploaders.get(sessionId);
    }

    public static synchronized void register(String sessionId, EventChunkUploader uploader) {
        uploaders.put(sessionId, uploader);
    }

    public static synchronized void unregister(String sessionId) {
        uploaders.remove(sessionId);
    }

    /**
     * The current session id is the context file's name. An entry is removed only if its key
     * differs from that id and its uploader is null or not uploading. For example, with current id
     * A, entries A (idle), B (uploading) and C (idle) leave A and B. With no context file, every
     * idle entry is removed.
     */
    public static synchronized void removeStale() {
        File contextJsonFile = ContextStore.getContextFile();
        String sessionId = null;
        if (contextJsonFile != null) {
            sessionId = contextJsonFile.getName();
        }
        Iterator<Map.Entry<String, EventChunkUploader>> iterator =
                uploaders.entrySet().iterator();
        while (iterator.hasNext()) {
            boolean shouldRemove = false;
            Map.Entry<String, EventChunkUploader> entry = iterator.next();
            String eventSessionId = entry.getKey();
            if (eventSessionId == null || !eventSessionId.equals(sessionId)) {
                EventChunkUploader uploader = entry.getValue();
                if (uploader == null || !uploader.isUploading()) {
                    shouldRemove = true;
                }
            }
            if (shouldRemove) {
                Logger.info("EventChunkUploaderList: will delete old chunk uploader, name: " + eventSessionId);
                iterator.remove();
            }
        }
    }

}
