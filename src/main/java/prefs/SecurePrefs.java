/*
 * Opens the private "secure_prefs" file once from a ContextSource and offers reads plus a batching
 * editor over it.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import storage.StorageException;

/**
 * Private preferences that hold the EC encryption key and initial vector.
 */
public final class SecurePrefs {
    private final SharedPreferences preferences;

    public SecurePrefs(ContextSource source) throws StorageException {
        Context context = source.getContext();
        // With no context the constructor throws, so any SecurePrefs that exists holds an open
        // preference file.
        if (context == null) {
            throw new StorageException("no context to open the preferences");
        }
        this.preferences = context.getSharedPreferences("secure_prefs", Context.MODE_PRIVATE);
    }

    public boolean contains(String key) {
        return this.preferences.contains(key);
    }

    public String getString(String key, String defValue) {
        return this.preferences.getString(key, defValue);
    }

    public PreferenceEditor edit() {
        // Each call wraps a fresh editor; its writes land only when that editor's apply() runs.
        return new PreferenceEditor(this.preferences.edit());
    }
}
