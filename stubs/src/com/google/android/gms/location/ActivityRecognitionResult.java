package com.google.android.gms.location;

import android.content.Intent;

/**
 * Stand-in for Play services' activity recognition result (see DetectedActivity). The caller
 * makes the result and puts it on the intent with putInto, as the Play services app would before
 * starting the app's service; the service reads it back with hasResult/extractResult.
 */
public final class ActivityRecognitionResult {

    private static final String EXTRA_TYPE = "com.google.android.gms.location.EXTRA_ACTIVITY_TYPE";
    private static final String EXTRA_CONFIDENCE = "com.google.android.gms.location.EXTRA_ACTIVITY_CONFIDENCE";
    private static final String EXTRA_TIME = "com.google.android.gms.location.EXTRA_ACTIVITY_TIME";

    private final DetectedActivity mostProbableActivity;
    private final long time;

    public ActivityRecognitionResult(DetectedActivity mostProbableActivity, long time) {
        this.mostProbableActivity = mostProbableActivity;
        this.time = time;
    }

    public static boolean hasResult(Intent intent) {
        return intent != null && intent.hasExtra(EXTRA_TYPE);
    }

    public static ActivityRecognitionResult extractResult(Intent intent) {
        if (!hasResult(intent)) {
            return null;
        }
        return new ActivityRecognitionResult(
                new DetectedActivity(intent.getIntExtra(EXTRA_TYPE, DetectedActivity.UNKNOWN),
                        intent.getIntExtra(EXTRA_CONFIDENCE, 0)),
                intent.getLongExtra(EXTRA_TIME, 0L));
    }

    public Intent putInto(Intent intent) {
        return intent.putExtra(EXTRA_TYPE, mostProbableActivity.getType())
                .putExtra(EXTRA_CONFIDENCE, mostProbableActivity.getConfidence())
                .putExtra(EXTRA_TIME, time);
    }

    public DetectedActivity getMostProbableActivity() {
        return mostProbableActivity;
    }

    public long getTime() {
        return time;
    }
}
