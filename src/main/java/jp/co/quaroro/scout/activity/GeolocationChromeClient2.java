/*
 * Grants every origin's geolocation request at once, without asking the user.
 */
package jp.co.quaroro.scout.activity;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;

final class GeolocationChromeClient2 extends WebChromeClient {

    /*
     * 位置情報利用許可確認
     * @see android.webkit.WebChromeClient#onGeolocationPermissionsShowPrompt(java.lang.String, android.webkit.GeolocationPermissions.Callback)
     */
    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // retain is false, so the grant is not remembered and this callback runs again on the next
        // request.
        callback.invoke(origin, true, false);
    }

}
