/*
 * Sorts a list of codec entries by container class, but only when the device registry holds a base
 * feature. Decoder entries come first (priority 0), MediaCodec entries last (2), and all others in
 * between (1). Without that feature, the list is left unchanged.
 */
package app.feature;

import android.media.MediaCodec;

import java.util.Collections;
import java.util.List;

import media.codec.Decoder;

import app.core.CodecFormat;
import app.core.CodecInfo;

import device.compat.BaseFeature;
import device.compat.DeviceFeatureRegistry;

public final class CodecSorter {
    private final boolean hasBaseFeature = DeviceFeatureRegistry.featureFor(BaseFeature.class) != null;

    private int codecPriority(CodecFormat format) {
        if (format.getContainerClass() == MediaCodec.class) {
            return 2;
        }
        return format.getContainerClass() == Decoder.class ? 0 : 1;
    }

    public final void sortCodecs(List list) {
        if (this.hasBaseFeature) {
            // Collections.sort is stable, so entries with equal priority keep their original
            // order.
            Collections.sort(list, (first, second) -> codecPriority(((CodecInfo) first).getFormat())
                    - codecPriority(((CodecInfo) second).getFormat()));
        }
    }
}
