/*
 * WebChromeClient that grants geolocation to every requesting origin without prompting. Passing
 * retain false means the grant is not remembered, so each request comes back here.
 */
package jp.co.quaroro.scout.activity;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

final class GeolocationChromeClient extends WebChromeClient {
    GeolocationChromeClient() {
    }

    @Override // android.webkit.WebChromeClient
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
    }
}
