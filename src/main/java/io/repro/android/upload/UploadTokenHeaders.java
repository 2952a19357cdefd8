/*
 * Header map carrying the SDK token from Config under X-Repro-SDK-Token, sent with every upload
 * request.
 */
package io.repro.android.upload;

import io.repro.android.Config;

import java.util.HashMap;

@SuppressWarnings("serial")
class UploadTokenHeaders extends HashMap<String, String> {

    final EventChunkUploader uploader;

    UploadTokenHeaders(EventChunkUploader uploader) {
        super();
        this.uploader = uploader;
        this.put("X-Repro-SDK-Token", Config.getSdkToken());
    }

}
