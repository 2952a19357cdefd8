/*
 * Wraps one SharedPreferences editor so SecurePrefs callers write through it.
 */
package prefs;

import android.content.SharedPreferences;

/**
 * Batches SecurePrefs writes; nothing is stored until apply().
 */
public final class PreferenceEditor {
    private final SharedPreferences.Editor editor;

    PreferenceEditor(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    public PreferenceEditor putString(String key, String value) {
        this.editor.putString(key, value);
        // Returns this so puts chain, as in edit().putString(a, b).putString(c, d).apply().
        return this;
    }

    public void apply() {
        this.editor.apply();
    }
}
