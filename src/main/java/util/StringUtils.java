/*
 * Small stateless helpers: emptiness checks, a URL query builder, a builder for a JavaScript call
 * the page runs, and device facts such as app and OS version, network state and which location
 * providers are on. Each call reads the system afresh, and the context-based helpers give false or
 * an empty string rather than throwing when a service or package entry is missing.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

/** String, query and JavaScript-call helpers, and the device facts the requests send. */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        // Whitespace counts as content here: "  " is not empty, while isBlank treats it as blank.
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static Date now() {
        return new Date();
    }

    /** "k1=v1&k2=v2", each name and value URL-encoded as UTF-8. */
    public static String buildQuery(List<? extends NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair pair : params) {
            // A separator goes before every pair but the first; an empty list gives "".
            if (sb.length() > 0) {
                sb.append('&');
            }
            // URLEncoder turns a space into '+', e.g. "a b" becomes "a+b".
            sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
            // A null value leaves the pair as "k=" with nothing after the sign.
            if (pair.getValue() != null) {
                sb.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    /** "javascript:fn('a','b')" for a page function and its string arguments. */
    public static String buildJsCall(String function, String... args) {
        StringBuilder sb = new StringBuilder("javascript:").append(function).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            // Backslashes are doubled before quotes are escaped, so the added backslashes are not
            // doubled again, e.g. it's becomes 'it\'s'; a null argument becomes ''.
            String arg = args[i] == null ? "" : args[i].replace("\\", "\\\\").replace("'", "\\'");
            sb.append('\'').append(arg).append('\'');
        }
        // With no arguments the result is "javascript:fn()".
        return sb.append(')').toString();
    }

    public static String getVersionName(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
    }

    public static String getAppVersion(Context context) {
        try {
            return getVersionName(context);
        } catch (PackageManager.NameNotFoundException e) {
            // A null message makes Logger write just the stack trace before the empty string is
            // returned.
            Logger.error(null, e);
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No ConnectivityManager, or no active network, counts as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isGpsProviderEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // False when the LocationManager is missing; AnalyticsHelper calls this and the network
        // check to tell whether any provider is on.
        return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static boolean isNetworkProviderEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
