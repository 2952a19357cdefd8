/*
 * Supplies a fixed Android Context to SecurePrefs through ContextSource's getContext.
 */
package app.support2;

import android.content.Context;

final class MenuContextHolder extends prefs.ContextSource {
    final Context context;

    MenuContextHolder(Context context) {this.context = context;}

    @Override public Context getContext() { return context; }
}
