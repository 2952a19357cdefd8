package jp.co.quaroro.scout.inject;

import android.app.Activity;

/**
 * Gives an activity what it is built with. The screens that use it hold no injected fields, so
 * there is nothing to set yet.
 */
public class ActivityInjector {

    /**
     * This does nothing, so calling it at any point has no effect.
     */
    public void inject(Activity activity) {
    }
}
