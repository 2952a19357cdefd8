/*
 * Header map with a single Content-Type application/json entry, used as the content headers of
 * upload requests.
 */
package io.repro.android.upload;

import java.util.HashMap;

@SuppressWarnings("serial")
class JsonContentTypeHeaders extends HashMap<String, String> {

    final EventChunkUploader uploader;

    JsonContentTypeHeaders(EventChunkUploader uploader) {
        super();
        this.uploader = uploader;
        this.put("Content-Type", "application/json");
    }

}
