package jp.co.quaroro.scout.activity;

import android.content.Context;

/**
 * Only j() does anything, returning the activity as the context; the other overrides do nothing.
 */
final class TopActivityActionHelper extends prefs.ContextSource {
    final TopActivity activity;

    TopActivityActionHelper(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void c() {
    }

    @Override
    public final void d() {
    }

    @Override
    public final void e() {
    }

    @Override
    public final Context j() {
        return activity;
    }

    @Override
    public final void q() {
    }
}
