/*
 * Builds a fixed set of device features once, at class load, from the build properties. Lookups by
 * class go through FeatureSet.find. The default feature is added only for two listed brand and
 * model pairs, and the base feature is added always. Each model matcher is added only when its own
 * list contains the device.
 */
package device.compat;

import android.os.Build;

import java.util.ArrayList;

import app.core.DeviceFeature;
import app.core.FeatureSet;

public final class DeviceFeatureRegistry {

    private static final FeatureSet features;

    public static DeviceFeature featureFor(Class cls) {
        return features.find(cls);
    }

    static {
        ArrayList arrayList = new ArrayList();
        String brand = Build.BRAND;
        // Starts true and is cleared for any device outside the two listed pairs; brand and model
        // comparisons ignore case.
        boolean listedDevice = true;
        if (!("HUAWEI".equalsIgnoreCase(brand) && "SNE-LX1".equalsIgnoreCase(Build.MODEL))
                && !("HONOR".equalsIgnoreCase(brand) && "STK-LX1".equalsIgnoreCase(Build.MODEL))) {
            // emulator checks; their result is not used
            String fingerprint = Build.FINGERPRINT;
            if (!fingerprint.startsWith("generic") && !fingerprint.startsWith("unknown")) {
                String model = Build.MODEL;
                if (!model.contains("google_sdk") && !model.contains("Emulator") && !model.contains("Cuttlefish")
                        && !model.contains("Android SDK built for x86") && !Build.MANUFACTURER.contains("Genymotion")
                        && (!brand.startsWith("generic") || !Build.DEVICE.startsWith("generic"))
                        && !Build.PRODUCT.equals("google_sdk")) {
                    Build.HARDWARE.contains("ranchu");
                }
            }
            listedDevice = false;
        }
        if (listedDevice) {
            arrayList.add(new DefaultDeviceFeature());
        }
        arrayList.add(new BaseFeature());
        // Each matcher is created only when its static check passes, so lookups by its class find
        // it only on matching devices.
        if (SamsungModelMatcher.isSamsungListed()) {
            arrayList.add(new SamsungModelMatcher());
        }
        if (MotoModelMatcher.isMotoListed()) {
            arrayList.add(new MotoModelMatcher());
        }
        features = new FeatureSet(arrayList);
    }

}
