/*
 * Device feature whose static check upper-cases brand and model in the US locale and looks the
 * pair up in a one-entry set. Pair equality compares both values, so the same model under another
 * brand does not match.
 */
package device.compat;

import android.os.Build;
import android.util.Pair;

import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;

import app.core.DeviceFeature;

public class SamsungModelMatcher implements DeviceFeature {

    private static final HashSet knownDevices = new HashSet(
            Collections.singletonList(Pair.create("SAMSUNG", "SM-G981U1")));

    static boolean isSamsungListed() {
        return knownDevices.contains(
                Pair.create(Build.BRAND.toUpperCase(Locale.US), Build.MODEL.toUpperCase(Locale.US)));
    }

}
