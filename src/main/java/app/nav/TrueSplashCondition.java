package app.nav;

import app.splash.SplashCondition;

import jp.co.quaroro.scout.activity.SplashActivity;

/**
 * Splash condition that always reports enabled.
 */
public final class TrueSplashCondition implements SplashCondition {

    public static final TrueSplashCondition INSTANCE = new TrueSplashCondition();

    private TrueSplashCondition() {
    }

    @Override
    public boolean isEnabled() {
        // The flag is read but never affects the result.
        boolean initDone = SplashActivity.registInitDone;
        return true;
    }

}
