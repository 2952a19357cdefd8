/*
 * Marker feature with no members that the registry adds only for two listed brand and model pairs.
 */
package device.compat;

import app.core.DeviceFeature;

public final class DefaultDeviceFeature implements DeviceFeature {
}
