/*
 * Singleton splash condition that always reports disabled; the private constructor keeps INSTANCE
 * as the only instance.
 */
package app.nav;

import app.splash.SplashCondition;

public final class FalseSplashCondition implements SplashCondition {

    public static final FalseSplashCondition INSTANCE = new FalseSplashCondition();

    private FalseSplashCondition() {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

}
