package app.web;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Chrome client of a tab page: moves the page's progress bar (max 100) and grants geolocation.
 */
final class LogoutCallback extends WebChromeClient {
    final WebFragment fragment;

    LogoutCallback(WebFragment webFragment) {
        this.fragment = webFragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Without a progress bar the progress is dropped.
        if (this.fragment.progressBar != null) {
            this.fragment.progressBar.setProgress(newProgress);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Grants every origin that asks; retain is false, so WebView asks again next time instead
        // of remembering.
        callback.invoke(origin, true, false);
    }
}
