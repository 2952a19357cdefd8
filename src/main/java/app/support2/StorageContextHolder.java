/*
 * Holds an Android Context and hands it to SecurePrefs through ContextSource's getContext.
 */
package app.support2;

import android.content.Context;

final class StorageContextHolder extends prefs.ContextSource {
    final Context context;

    StorageContextHolder(Context context) {this.context = context;}

    @Override public Context getContext() { return context; }
}
