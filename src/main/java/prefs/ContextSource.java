package prefs;

import android.content.Context;

/**
 * Hands SecurePrefs the context whose preferences it opens.
 */
public abstract class ContextSource {

    /**
     * May return null; SecurePrefs then throws StorageException.
     */
    public abstract Context getContext();
}
