/*
 * Works out from activity-recognition results whether the device has stopped moving, and when it
 * has, starts LocationMonitorService with monitoring set to false. Each intent reloads the
 * thresholds. A foot or bicycle result at or above the confidence threshold records its time as
 * the last movement and clears the stationary flag. Any other activity sets the flag once the time
 * since the last movement exceeds the no-action threshold. The flag and the last movement time are
 * static, so they persist across intents in the process, and isStationary reads them.
 */
package jp.co.quaroro.scout;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.format.DateFormat;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.Locale;

import jp.co.quaroro.scout.helper.AnalyticsHelper;
import jp.co.quaroro.scout.service.LocationMonitorService;
import util.Logger;

public class ReceiveRecognitionIntentService extends IntentService {

    /**
     * 閾値を超えるまでの時間(この時間を何を検出しない時間のみで過ぎた場合に
     * 静止を設定する)
     */
    private static int noActionThreshold;

    /**
     * 最小確率
     */
    private static int confidenceThreshold;

    /**
     * 静止中モードかどうか
     */
    private static boolean stationary = false;

    /**
     * 最終動きを検出した時間
     */
    private static long lastMovementTime = 0;

    /**
     * activityタイプ（ログ出力用）
     */
    private String activityType = null;

    /**
     * 確率（ログ出力用）
     */
    private int confidence = 0;

    /**
     * レコード時間（ログ出力用）
     */
    private String detectionTime = null;


    /**
     * 閾値をセットする．
     * @param context context
     */
    public static void loadThresholds(Context context) {
        // noActionThreshold is later compared with a difference of result times, which are in
        // milliseconds since the epoch, so it is read as milliseconds.
        SharedPreferences mPreferences = context.getSharedPreferences("scout_pref", Context.MODE_PRIVATE);

        // Stored preference values override the resource defaults.
        noActionThreshold = mPreferences.getInt("geofStopTransTime", context.getResources().getInteger(R.integer.geofStopTransTime));

        confidenceThreshold = mPreferences.getInt("geofTranReli", context.getResources().getInteger(R.integer.geofTranReli));

        Logger.info("no action thre : " + noActionThreshold + " / confidence thre : " + confidenceThreshold);
    }

    /**
     * 静止しているか否か
     * @return 静止中:true，動いている:false
     */
    public static boolean isStationary() {
        return stationary;
    }

    public ReceiveRecognitionIntentService() {
        super("ReceiveRecognitionIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (ActivityRecognitionResult.hasResult(intent) == false) {
            // 存在しない場合はreturnする
            return;
        }

        // The thresholds are reloaded for every result, so preference changes take effect on the
        // next result.
        loadThresholds(this);
        ActivityRecognitionResult result = ActivityRecognitionResult.extractResult(intent);
        DetectedActivity mostProbable = result.getMostProbableActivity();

        int type = mostProbable.getType();
        confidence = mostProbable.getConfidence();

        switch(type) {
            case DetectedActivity.ON_BICYCLE :
            case DetectedActivity.ON_FOOT :
                // A foot or bicycle result below the confidence threshold changes nothing: it
                // neither resets the clock nor counts toward stationary.
                if(confidence >= confidenceThreshold) {
                    // ランニング等の短い時間の場合はここで新しい時間を設定する事で
                    // 継続していることになる
                    lastMovementTime = result.getTime();
                    stationary = false;
                }
                break;

            default :
                // lastMovementTime starts at 0, so before any movement is seen the difference is
                // the whole epoch time, and the first non-movement result sets stationary.
                // Example: with a threshold of 300000, a still result 300001 ms after the last
                // confident foot result sets it.
                long diffTimes = result.getTime() - lastMovementTime;
                if(diffTimes > noActionThreshold) {
                    stationary = true;
                }
                break;
        }

        // While the device is stationary, each further result starts the service again, until a
        // confident foot or bicycle result clears the flag.
        if(stationary) {
            if (AnalyticsHelper.isLocationMonitoringEnabled()) {
                Intent locationIntent = new Intent(this, LocationMonitorService.class);
                locationIntent.putExtra("jp.co.quaroro.scout.LOCATION_MONITORING", false);
                ContextCompat.startForegroundService(this, locationIntent);
            }
        }

        // Logging runs only when the resource flag is on, and it does not affect the state above.
        if (getResources().getBoolean(R.bool.activity_reco_log_file_output)) {
            switch (type) {
                case DetectedActivity.ON_FOOT:
                    activityType = "foot";
                    break;
                case DetectedActivity.ON_BICYCLE:
                    activityType = "bicycle";
                    break;
                case DetectedActivity.IN_VEHICLE:
                    activityType = "vehicle";
                    break;
                case DetectedActivity.STILL:
                    activityType = "still";
                    break;
                case DetectedActivity.TILTING:
                    activityType = "tilting";
                    break;
                case DetectedActivity.UNKNOWN:
                    activityType = "unknown";
                    break;
                default:
                    activityType = "unknown ---- ";
                    break;
            }

            // kk gives hours from 1 to 24, and the remainder of the time divided by 1000 adds the
            // milliseconds. Example: a time ending in 45 ms gets ".045".
            detectionTime = DateFormat.format("yyyy/MM/dd kk:mm:ss", result.getTime())
                    + String.format(Locale.US, ".%03d", result.getTime() % 1000);
            if (activityType != null && detectionTime != null) {
                Logger.debug("type : " + activityType + " / conf : " + confidence + " / time : " + detectionTime);
            }
        }
    }
}
