/*
 * Drives one uploader: each pass sleeps, checks that uploading may continue, refreshes the stored
 * context and uploads one chunk of the directory's event files. It clears the uploader's flag and
 * stops on interruption, opt-out, a session change, a missing context or an empty directory.
 * Otherwise it runs until handleResult clears that flag.
 */
package io.repro.android.upload;

import io.repro.android.Config;
import io.repro.android.Logger;
import io.repro.android.Privacy;
import io.repro.android.ContextStore;
import io.repro.android.message.event.EventFileUtil;

import java.io.File;

import org.json.JSONObject;

// Repeatedly uploads the event files of the uploader's directory until uploading is stopped.
class UploadLoop implements Runnable {
    final EventChunkUploader uploader;

    UploadLoop(EventChunkUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public void run() {
        // Set before the first check, so isUploading reports true while the first interval is
        // waited out.
        uploader.setUploading(true);
        while (uploader.isUploading()) {
            try {
                // Sleeping comes first, so even the first upload waits a full interval.
                Thread.sleep(uploader.uploadIntervalMillis);
            } catch (InterruptedException e){
                Logger.warn("EventChunkUploader: interrupted when waiting for next upload interval", e);
                uploader.setUploading(false);
                return;
            }

            if (!Privacy.isOptedIn()) {
                Logger.info("EventChunkUploader: user opted out.");
                uploader.setUploading(false);
                return;
            }

            if (!uploader.sessionId.equals(Config.getSessionId())) {
                Logger.info("EventChunkUploader: runs on another session." +
                        " This Uploader Session ID: " + uploader.sessionId +
                        " Config's Session ID: + " + Config.getSessionId());
                uploader.setUploading(false);
                return;
            }

            JSONObject contextJson = ContextStore.getContext(uploader.sessionId);
            // Extras are added before writeContext, so the written file and this chunk's context
            // both carry them, until a successful upload sets hasExtras.
            if (!uploader.hasExtras && contextJson != null) {
                uploader.putExtras(contextJson);
            }

            if (contextJson == null) {
                Logger.info("EventChunkUploader: context json object was null.");
                uploader.setUploading(false);
                return;
            }
            uploader.writeContext(contextJson);

            final File[] eventFiles = EventFileUtil.listEventFiles(uploader.directory);
            if (eventFiles == null || eventFiles.length == 0) {
                Logger.info("EventChunkUploader: there are no event files, stop uploading.");
                uploader.setUploading(false);
                return;
            }

            EventChunk eventChunk = new EventChunk(eventFiles, contextJson, uploader.referenceTime);
            JSONObject json = eventChunk.toJson();

            final UploadResult result;
            // A chunk whose files all failed to load, or whose JSON could not be built, is passed
            // on as Failed, so its files are deleted.
            if (eventChunk.hasEvents() && json != null) {
                result = uploader.upload(json.toString());
            } else {
                // nothing to upload, handled like a failed upload
                result = UploadResult.Failed;
            }
            // json may be null here; handleResult reads it only for Succeeded, which requires a
            // non-null json.
            uploader.handleResult(result, eventChunk.hasBackgroundEvent, json, eventFiles);
        }

        // Reached when uploading was stopped while handling an upload result.
        Logger.info("EventChunkUploader: finished all uploads");
    }

}
