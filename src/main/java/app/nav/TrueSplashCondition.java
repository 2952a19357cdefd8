/*
 * Singleton splash condition that always reports enabled; the private constructor keeps INSTANCE
 * as the only instance.
 */
package app.nav;

import app.splash.SplashCondition;

public final class TrueSplashCondition implements SplashCondition {

    public static final TrueSplashCondition INSTANCE = new TrueSplashCondition();

    private TrueSplashCondition() {
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

}
