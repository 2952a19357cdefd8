/*
 * Returns 1 if the device registry holds the listed-model matcher for this device, otherwise 0.
 * The lookup happens once per instance.
 */
package app.feature;

import device.compat.DeviceFeatureRegistry;
import device.compat.SamsungModelMatcher;

public final class FeatureAvailability {
    private final SamsungModelMatcher samsungFeature = (SamsungModelMatcher) DeviceFeatureRegistry.featureFor(SamsungModelMatcher.class);

    public final int hasSamsungFeature() {
        return this.samsungFeature != null ? 1 : 0;
    }
}
