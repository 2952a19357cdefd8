/*
 * Routes a tapped remote push to the right screen and then closes, having no UI of its own. When
 * FROM_REMOTE_PUSH is set and POSITIVE_URL is present, the push goes to WebActivity if TopActivity
 * is alive, otherwise through SplashActivity with the URL forwarded. Without a URL it goes to
 * TopActivity or SplashActivity. Any other intent just finishes.
 */
package jp.co.quaroro.scout.activity;

import android.content.Intent;
import android.os.Bundle;

import app.activity.BaseActivity;
import app.support.ActivityStateTracker;
import jp.co.quaroro.scout.FCMIntentService;
import util.Logger;

public class TransparentHandleActivity extends BaseActivity {

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("jp.co.quaroro.scout.FROM_REMOTE_PUSH", false)) {
            boolean topActive = ActivityStateTracker.isActive(TopActivity.class.getSimpleName());
            Intent intent = getIntent();
            Intent next;
            if (intent.hasExtra("jp.co.quaroro.scout.POSITIVE_URL")) {
                Logger.info("it has POSITIVE_URL");
                if (topActive) {
                    next = new Intent(getApplication(), WebActivity.class);
                    // CLEAR_TOP reuses an existing WebActivity in the task and removes the
                    // activities above it.
                    next.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Logger.info("to WebActivity");
                } else {
                    next = new Intent(getApplication(), SplashActivity.class);
                    // The same flag TransparentActivity sets on its SplashActivity route for a
                    // URL.
                    next.putExtra("jp.co.quaroro.scout.WEB_ACCESS_FROM_SPLASH", true);
                    Logger.info("to SplashActivity");
                }
                next.putExtra("jp.co.quaroro.scout.FROM_PUSH", true);
                next.putExtra("jp.co.quaroro.scout.WEB_ACCESS_URL",
                        intent.getStringExtra("jp.co.quaroro.scout.POSITIVE_URL"));
                next.putExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM",
                        intent.getStringExtra("jp.co.quaroro.scout.WEB_ACCESS_PARAM"));
            } else {
                Logger.info("it does'nt have POSITIVE_URL");
                if (topActive) {
                    Logger.info("to ActiveActivity");
                    next = new Intent(getApplication(), TopActivity.class);
                } else {
                    Logger.info("to SplashActivity");
                    next = new Intent(getApplication(), SplashActivity.class);
                }
            }
            Logger.info("From remote push");
            // -1 stands for a missing extra; an index of 0 or more calls clearAllNotifications
            // before navigating.
            int selectNum = getIntent().getIntExtra("jp.co.quaroro.scout.NOTIFICATION_SELECT", -1);
            Logger.debug("Notification select : " + selectNum, null);
            if (selectNum >= 0) {
                FCMIntentService.clearAllNotifications(TransparentHandleActivity.this);
            }
            startActivity(next);
        }
        // Runs on every path, including intents without FROM_REMOTE_PUSH.
        finish();
    }

}
