/*
 * Device feature whose static check upper-cases the build model in the US locale and looks it up
 * in a fixed two-entry set, ignoring the brand.
 */
package device.compat;

import android.os.Build;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

import app.core.DeviceFeature;

public class MotoModelMatcher implements DeviceFeature {

    private static final HashSet models = new HashSet(Arrays.asList("SM-A520W", "MOTOG3"));

    static boolean isMotoListed() {
        return models.contains(Build.MODEL.toUpperCase(Locale.US));
    }

}
