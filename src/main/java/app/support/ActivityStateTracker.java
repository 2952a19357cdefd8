/*
 * Records the last lifecycle callback seen for each activity in one static map shared by all
 * instances. Each callback writes a fixed code under the activity's simple class name, and
 * isActive reads that code back. The tracker only sees events once an instance is registered as
 * the application's lifecycle callbacks.
 */
package app.support;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;

public final class ActivityStateTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Keyed by simple class name, so two activity classes with the same simple name in different
     * packages overwrite each other's entry.
     */
    private static HashMap<String, Integer> activityStates = new HashMap<>();
    /**
     * 今アクティビティ有効化のチェック.
     *
     * @param className クラス名
     * @return クラスが有効の場合 true / 無効の場合 false
     */
    public static boolean isActive(String className) {
        // Only a destroyed entry (-1) or a name never seen reports false. Paused (0) and stopped
        // (-3) still report true.
        if (activityStates.containsKey(className)) {
            return activityStates.get(className) != -1;
        }
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityStates.put(activity.getClass().getSimpleName(), 1);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityStates.put(activity.getClass().getSimpleName(), 3);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activityStates.put(activity.getClass().getSimpleName(), 2);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activityStates.put(activity.getClass().getSimpleName(), 0);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityStates.put(activity.getClass().getSimpleName(), -3);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStates.put(activity.getClass().getSimpleName(), -1);
    }
}
