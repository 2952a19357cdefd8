/*
 * Empty marker interface that extends the device feature type.
 */
package device.compat;

import app.core.DeviceFeature;

public interface ProviderFeature extends DeviceFeature {
}
