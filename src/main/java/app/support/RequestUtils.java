/*
 * Static helpers with no shared state. They concatenate strings, read request and output options
 * with defaults, map small 1-based codes to fixed ints or method names, and build the dispatcher
 * factory iterator. Every int mapper throws NullPointerException (through throw null) on input
 * outside its cases, and so does methodToString. The two bitrate tables agree for inputs 1 and 3
 * and differ only for input 2.
 */
package app.support;

import android.hardware.camera2.CaptureResult;

import com.google.android.gms.measurement.internal.zzgd;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.internal.MainDispatcherFactory;

import camera2.OutputConfig;
import camera2.RequestHandler;

import camera.RequestSettings;

import options.OutputOptions;

public final class RequestUtils {

    public static CaptureResult createEmptyCaptureResult() {
        return new capture.FileUtils().build();
    }

    public static String concatWithInt(String prefix, int number) {
        return prefix + number;
    }

    public static String concatFourParts(String first, int number, String second, int suffix) {
        return first + number + second + suffix;
    }

    public static String concatTwo(String first, String second) {
        return first + second;
    }

    public static String concatFive(String a, String b, String c, String d, String e) {
        return a + b + c + d + e;
    }

    public static StringBuilder appendFive(String a, String b, String c, String d, String e) {
        return new StringBuilder().append(a).append(b).append(c).append(d).append(e);
    }

    public static void logDebug(zzgd self, String message) {
        self.zzaA().zzd().zza(message);
    }

    /**
     * The default is RequestHandler.DEFAULT, yet requireNonNull still throws NullPointerException
     * if the stored value, or that default, is null.
     */
    public static RequestHandler getRequestHandler(RequestSettings settings) {
        RequestHandler value = (RequestHandler) settings.retrieveOptionOrDefault(RequestSettings.OPTION_REQUEST_HANDLER, RequestHandler.DEFAULT);
        Objects.requireNonNull(value);
        return value;
    }

    public static OutputConfig getOutputConfig(OutputOptions options) {
        return (OutputConfig) options.retrieveOptionOrDefault(OutputOptions.OPTION_OUTPUT_CONFIG, null);
    }

    /**
     * An input of 0 throws; any other level is reduced by one, so 1 gives 0.
     */
    public static final int toIndex(int level) {
        if (level == 0) throw null;
        return level - 1;
    }

    /**
     * A fixed permutation: 1 gives 3, 2 gives 1 and 3 gives 2.
     */
    public static int mapLensFacing(int index) {
        if (index == 1) return 3;
        if (index == 2) return 1;
        if (index == 3) return 2;
        throw null;
    }

    /**
     * Input 2 gives 384 here but 512 in mapMaxBitrate; input 3 gives -1 in both.
     */
    public static int mapBitrateLimit(int input) {
        if (input == 1) return 96;
        if (input == 2) return 384;
        if (input == 3) return -1;
        throw null;
    }

    public static int mapMaxBitrate(int level) {
        if (level == 1) return 96;
        if (level == 2) return 512;
        if (level == 3) return -1;
        throw null;
    }

    /**
     * Returns an iterator over exactly one AndroidDispatcherFactory. Any Throwable during
     * construction is rethrown as ServiceConfigurationError with the same message and cause.
     */
    public static Iterator loadDispatcherFactories() {
        try {
            return Arrays.asList(new MainDispatcherFactory[]{new AndroidDispatcherFactory()}).iterator();
        } catch (Throwable th) {
            throw new ServiceConfigurationError(th.getMessage(), th);
        }
    }

    /**
     * Only 1 and 2 are valid; other values throw NullPointerException.
     */
    public static String methodToString(int method) {
        if (method == 1) return "POST";
        if (method == 2) return "GET";
        throw null;
    }
}
