/*
 * When the response is a successful key bean with both fields set, this decrypts the server's
 * encrypted key and initial vector with AES. It uses the app's bundled key and vector string
 * resources, then writes the plain values to the shared secure preferences under "initialVector"
 * and "encryptKey". A null bean, a failed bean or a missing field is ignored. Any exception during
 * decryption or saving is logged and swallowed.
 */
package jp.co.quaroro.scout.activity;

import app.network.ResponseCallback;
import app.support2.CryptoHelper;
import prefs.PreferenceEditor;
import prefs.SecurePrefs;
import util.Logger;

import jp.co.quaroro.scout.R;
import jp.co.quaroro.scout.bean.EncryptKeyBean;

/** Decrypts the received encrypt key and initial vector and saves them to preferences */
final class EncryptKeySaveCallback implements ResponseCallback {
    final TopActivity activity;
    final SecurePrefs preferences;

    EncryptKeySaveCallback(TopActivity activity, SecurePrefs preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public final void onResponse(int requestId, Object response) {
        // The cast runs outside the try, so a response of any other type throws ClassCastException
        // instead of being logged.
        EncryptKeyBean bean = (EncryptKeyBean) response;
        if (bean != null
                && bean.isSuccess()
                && bean.getEncryptKey() != null
                && bean.getInitialVector() != null) {
            try {
                String iv = CryptoHelper.decryptAes(bean.getInitialVector(), activity.getString(R.string.app_encrypt_key), activity.getString(R.string.app_init_vector));
                String encryptKey = CryptoHelper.decryptAes(bean.getEncryptKey(), activity.getString(R.string.app_encrypt_key), activity.getString(R.string.app_init_vector));
                // Both values are decrypted before the editor is opened, so a failure on either
                // one leaves both stored entries untouched.
                PreferenceEditor editor = preferences.edit();
                editor.putString("initialVector", iv);
                editor.putString("encryptKey", encryptKey);
                editor.apply();
            } catch (Exception ex) {
                Logger.error(null, ex);
            }
        }
    }
}
