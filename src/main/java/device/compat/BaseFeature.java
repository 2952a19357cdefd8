/*
 * Marker feature with no members that the registry adds for every device.
 */
package device.compat;

import app.core.DeviceFeature;

public class BaseFeature implements DeviceFeature {
}
