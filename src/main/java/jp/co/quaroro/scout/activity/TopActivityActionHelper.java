/*
 * Adapts TopActivity to ContextSource so preference code can get a Context; getContext returns the
 * same activity on every call.
 */
package jp.co.quaroro.scout.activity;

import android.content.Context;

/**
 * Hands SecurePrefs the activity as the context.
 */
final class TopActivityActionHelper extends prefs.ContextSource {
    final TopActivity activity;

    TopActivityActionHelper(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final Context getContext() {
        return activity;
    }
}
