package app.nav;

import app.splash.SplashCondition;

import jp.co.quaroro.scout.activity.SplashActivity;

/**
 * Splash condition that always reports disabled.
 */
public final class FalseSplashCondition implements SplashCondition {

    public static final FalseSplashCondition INSTANCE = new FalseSplashCondition();

    private FalseSplashCondition() {
    }

    @Override
    public boolean isEnabled() {
        // The flag is read but never affects the result.
        boolean initDone = SplashActivity.registInitDone;
        return false;
    }

}
