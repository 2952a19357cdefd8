/*
 * Static helpers with no shared state. They build a one-entry Bundle, read list items, forward
 * option reads and callback attachment to the config inside a ConfigHolder, test single bits in a
 * flags int, and map or rescale numbers. Every ConfigHolder helper calls state.getConfig() on each
 * use rather than caching the result.
 */
package app.support;

import android.os.Bundle;

import androidx.camera.camera2.internal.G;

import com.google.android.gms.internal.measurement.zzbl;
import com.google.android.gms.internal.measurement.zzh;

import java.util.List;
import java.util.Set;

import camera.ConfigHolder;
import camera.ResponseCallback;

public final class GeneralUtils {
    public static Bundle createBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }

    /**
     * zzh.zzh receives client.name(), index and the list before the read. The element returned is
     * the one at index2, which need not equal index.
     */
    public static Object getListItem(zzbl client, int index, List list, int index2) {
        zzh.zzh(client.name(), index, list);
        return list.get(index2);
    }

    public static StringBuilder buildString(String prefix, String suffix) {
        return new StringBuilder().append(prefix).append(suffix);
    }

    public static void attachCallback(ConfigHolder state, callbacks.SubmitCallback callback) {
        state.getConfig().attachCallback(callback);
    }

    public static Set getKeySet(ConfigHolder state) {
        return state.getConfig().listOptions();
    }

    public static Object getValue(ConfigHolder state, ResponseCallback option) {
        return state.getConfig().retrieveOption(option);
    }

    /**
     * Despite its name this only reads: value is the default that retrieveOptionOrDefault hands
     * back when the option is absent.
     */
    public static Object setValue(ConfigHolder state, ResponseCallback option, Object value) {
        return state.getConfig().retrieveOptionOrDefault(option, value);
    }

    /**
     * With flags 5 (binary 101), bit 4 is set, so this returns true; isFlag1Clear returns false
     * and isFlag2Clear returns true.
     */
    public static boolean isFlag4Set(int flags) {
        return (flags & 4) != 0;
    }

    public static boolean isFlag1Clear(int flags) {
        return (flags & 1) == 0;
    }

    public static boolean isFlag2Clear(int flags) {
        return (flags & 2) == 0;
    }

    public static int[] getDefaultModes() {
        return G.c(8);
    }

    /**
     * Maps 1 to 1, 2 to 2 and 3 to 4; other inputs throw.
     */
    public static int mapEnumCode(int type) {
        if (type == 1) return 1;
        if (type == 2) return 2;
        if (type == 3) return 4;
        throw null;
    }

    /**
     * Linear rescale. With value 5, minInput 1, rangeInput 2 and minOutput 10, the result is
     * (5-1)*2+10 = 18.
     */
    public static float mapValue(float value, float minInput, float rangeInput, float minOutput) {
        return ((value - minInput) * rangeInput) + minOutput;
    }
}
