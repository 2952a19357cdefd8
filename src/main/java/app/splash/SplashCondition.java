package app.splash;

/**
 * Tells whether the splash screen is to stay on screen.
 */
public interface SplashCondition {
    boolean isEnabled();
}
