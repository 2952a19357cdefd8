package splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import app.splash.SplashCondition;

/**
 * Keeps the launch screen on display: while the keep condition is enabled, the activity's
 * content is not drawn, so the window keeps showing its launch background.
 */
public final class StateHelper {
    private final Activity activity;
    private SplashCondition keepCondition;

    public StateHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The content view must already exist, since the result of findViewById is used without a null
     * check.
     */
    public static void install(final StateHelper helper) {
        final View content = helper.activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (helper.keepCondition != null && helper.keepCondition.isEnabled()) {
                    // Returning false cancels this frame. onPreDraw runs again on the next frame,
                    // so the condition is checked once per frame.
                    return false;
                }
                // Once a frame is drawn the listener is gone, so enabling the condition later has
                // no effect.
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
    }

    public final void setKeepCondition(SplashCondition condition) {
        this.keepCondition = condition;
    }
}
