/*
 * Runs the periodic upload of one session's event directory. start hands an UploadLoop to the
 * executor, and each pass of that loop calls putExtras and writeContext, builds an EventChunk and
 * sends it through upload. The outcome goes to handleResult, which deletes sent files, counts
 * retries and can clear the uploading flag that ends the loop. That synchronized flag is the state
 * shared between the loop and callers of isUploading.
 */
package io.repro.android.upload;

import io.repro.android.AppContextHolder;
import io.repro.android.Config;
import io.repro.android.ExtrasProvider;
import io.repro.android.Logger;
import io.repro.android.network.request.HttpMethod;
import io.repro.android.network.request.HttpRequest;
import io.repro.android.network.request.RequestBuilder;
import io.repro.android.network.request.ResponsiveRequestRunner;
import io.repro.android.network.response.HttpResponse;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

public class EventChunkUploader {

    /**
     * Read by UploadLoop before every sleep, so a change applies from the next wait.
     */
    public int uploadIntervalMillis;
    private boolean uploading = false;
    /**
     * Counts DoNext results for chunks holding a background event; after three retries the loop is
     * stopped.
     */
    private int retryCount;
    File directory;
    long referenceTime;
    private final ExecutorService executor;
    String sessionId;
    /**
     * Set after a successful upload whose context carried extras; once it is true, UploadLoop
     * stops calling putExtras.
     */
    boolean hasExtras;

    public EventChunkUploader(File directory, int uploadIntervalMillis, long referenceTime, String sessionId) {
        this.executor = AppContextHolder.newExecutor("io.repro.android.EventChunkUploader");
        this.retryCount = 0;
        this.hasExtras = false;
        this.directory = directory;
        this.uploadIntervalMillis = uploadIntervalMillis;
        this.referenceTime = referenceTime;
        this.sessionId = sessionId;
    }

    /**
     * Sends one chunk synchronously and maps the outcome. Network errors, a null response, 429,
     * 5xx and any code outside 2xx and 4xx give DoNext; 2xx gives Succeeded; the remaining 4xx
     * codes give Failed. For example, 429 is caught by the retry check before the 4xx branch, so
     * it is retried rather than dropped.
     */
    UploadResult upload(String json) {
        HttpRequest request = buildRequest(json);
        ResponsiveRequestRunner requestRunner = new ResponsiveRequestRunner();

        Logger.info("EventChunkUploader: start uploading.");
        int timeoutMillis = 15000;
        HttpResponse res;
        try {
            res = requestRunner.performSynced(request, timeoutMillis);
        } catch (IOException | IllegalStateException e) {
            Logger.warn("EventChunkUploader: get IOException or IllegalStateException error, will retry", e);
            return UploadResult.DoNext;
        }

        if (res == null) {
            Logger.info("EventChunkUploader: response is null");
            return UploadResult.DoNext;
        }

        int code = res.getStatusCode();
        if (isRetryableStatus(code)) {
            Logger.info("EventChunkUploader: failed to upload. will retry. status code: " + code);
            return UploadResult.DoNext;
        } else if (code >= 200 && code < 300) {
            Logger.info("EventChunkUploader: succeeded to upload");
            return UploadResult.Succeeded;
        } else if (code >= 400 && code < 500) {
            Logger.info("EventChunkUploader: failed to upload. status code: " + code);
            return UploadResult.Failed;
        }
        Logger.info("returned invalid status: " + code);
        return UploadResult.DoNext;
    }

    /**
     * POSTs the JSON body to the configured upload endpoint with the SDK token and JSON
     * content-type headers, using 15 second connect and read timeouts.
     */
    private HttpRequest buildRequest(String json) {
        String url = Config.uploadEndpoint.getUrl();
        int connectionTimeout = 15000;
        int readTimeout = 15000;

        RequestBuilder builder = new RequestBuilder(HttpMethod.POST, url);
        return builder.setHeaders(tokenHeaders())
                .setContentHeaders(jsonHeaders())
                .setBody(json)
                .setConnectTimeout(connectionTimeout)
                .setReadTimeout(readTimeout)
                .build();
    }

    private Map<String, String> tokenHeaders() {
        return new UploadTokenHeaders(this);
    }

    private Map<String, String> jsonHeaders() {
        return new JsonContentTypeHeaders(this);
    }

    // status codes that encourages SDK to retry.
    private boolean isRetryableStatus(int code) {
        if (code == 429 || (code >= 500 && code < 600)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Succeeded and Failed both delete what was sent: normally just this chunk's files, or the
     * whole directory when the chunk held a background event, which also stops the loop. DoNext
     * keeps the files so the next pass sends them again.
     */
    final void handleResult(UploadResult result, boolean hasBackgroundEvent,
            JSONObject eventChunkJson, final File[] files) {
        switch (result) {
            case Succeeded:
                // Once a context with extras was uploaded, extras are not added again.
                JSONObject contextJson = eventChunkJson.optJSONObject("context");
                if (contextJson != null && contextJson.has("extras")) {
                    this.hasExtras = true;
                }
                // fall-through
            case Failed:
                if (hasBackgroundEvent) {
                    this.setUploading(false);
                    AppContextHolder.delete(this.directory);
                } else {
                    for (int i = 0, len = files.length; i < len; i++) {
                        AppContextHolder.delete(files[i]);
                    }
                }
                break;
            case DoNext:
                // Without a background event nothing changes here, and the loop keeps running with
                // the files still on disk.
                if (hasBackgroundEvent) {
                    Logger.info("EventChunkUploader: retry count " + retryCount);
                    // Counts 0, 1 and 2 pass and are incremented, so the fourth DoNext for
                    // background chunks finds 3 and ends the loop.
                    if (this.retryCount <= 2) {
                        Logger.info("EventChunkUploader: will retry");
                        this.retryCount += 1;
                    } else {
                        Logger.info("EventChunkUploader: reached max retry count.");
                        this.setUploading(false);
                    }
                }
                break;
        }

    }

    // Overwrites an existing context.json in the upload directory.
    void writeContext(JSONObject contextJson) {
        File file = new File(this.directory, "context.json");
        // A missing file is not created; the method just returns.
        if (!file.exists()) {
            Logger.info("EventChunkUploader: context json doesn't exist");
            return;
        }

        try {
            AppContextHolder.writeJson(contextJson, file, false);
        } catch (IOException e) {
            Logger.warn("EventChunkUploader: failed write context information to file for the first time.", e);
            // One more identical write is tried; a second IOException is only logged.
            try {
                AppContextHolder.writeJson(contextJson, file, false);
            } catch (IOException ex) {
                Logger.warn("EventChunkUploader: failed write context information to file for the second time.", ex);
            }
        }
    }

    // Put available extras that are provided by Extras Provider into json.
    void putExtras(JSONObject json) {
        try {
            JSONObject extras = new JSONObject();
            String abTestId = ExtrasProvider.getAbTestId();
            if (abTestId != null) {
                extras.put(ExtrasProvider.abTestIdKey, abTestId);
            }
            String iapReceipt = ExtrasProvider.getIapReceipt();
            if (iapReceipt != null) {
                extras.put(ExtrasProvider.iapReceiptKey, iapReceipt);
            }
            String referrer = ExtrasProvider.getReferrer();
            if (referrer != null) {
                extras.put(ExtrasProvider.referrerKey, referrer);
            }
            String pushToken = ExtrasProvider.getPushToken();
            if (pushToken != null) {
                extras.put(ExtrasProvider.pushTokenKey, pushToken);
            }
            // An empty extras object is not added, so the context gets an extras key only when at
            // least one value is present, which is what handleResult checks before setting
            // hasExtras.
            if (extras.length() == 0) return;
            json.put("extras", extras);
        } catch (JSONException e) {
            Logger.error("EventChunkUploader#putExtras: Failed to put extras into the context. " + e.getMessage());
        }
    }

    /**
     * Synchronized with isUploading so the loop thread and other threads see the same flag.
     */
    public synchronized void setUploading(boolean uploading) {
        this.uploading = uploading;
    }

    public synchronized boolean isUploading() {
        return uploading;
    }

    /**
     * Each call submits a new UploadLoop, which sets the flag to true when it starts.
     */
    public void start() {
        executor.execute(new UploadLoop(this));
    }

}
