/*
 * Stateless static helpers for camera and use-case settings. One group reads typed values out of a
 * UseCaseOptions by casting the result of retrieveOption or retrieveOptionOrDefault. Another group
 * turns small 1-based int codes into other ints or into display strings. The int mappers throw
 * NullPointerException (through throw null) on unknown input. The string mappers return the
 * literal text "null", so callers that need to detect an unknown code must compare against that
 * string rather than test for a null reference.
 */
package app.support;

import android.util.Range;

import androidx.camera.camera2.internal.G;

import com.google.android.gms.internal.mlkit_common.zzbk;
import com.google.firebase.encoders.FieldDescriptor;

import camera2.CaptureCallback;

import camera.CaptureOption;
import camera.DeviceOption;
import camera.ErrorListener;
import camera.SettingCallback;
import camera.UseCaseKind;
import camera.UseCaseOptions;

public final class ConfigMappers {
    /**
     * Scans the candidates from G.c(2) in order and returns the first whose G.b value equals id.
     * If nothing matches, it throws IllegalArgumentException with the id appended to the message.
     */
    public static int parseImplementationMode(int id) {
        for (int mode : G.c(2)) {
            if (G.b(mode) == id) {
                return mode;
            }
        }
        throw new IllegalArgumentException(RequestUtils.concatWithInt("Unknown implementation mode id ", id));
    }

    public static FieldDescriptor withProtoFieldTag(int tag, FieldDescriptor.Builder builder) {
        zzbk propertyBuilder = new zzbk();
        propertyBuilder.zza(tag);
        return builder.withProperty(propertyBuilder.zzb()).build();
    }

    public static String concatThree(String prefix, String middle, String suffix) {
        return prefix + middle + suffix;
    }

    /**
     * Most getters here pass a default, so a missing option yields null, 0 or false.
     * getUseCaseOption and getTargetRotation use retrieveOption with no default, so what they do
     * for a missing option depends on retrieveOption.
     */
    public static CaptureCallback getCaptureCallbackOption(UseCaseOptions self) {
        return (CaptureCallback) self.retrieveOptionOrDefault(UseCaseOptions.OPTION_CAPTURE_CALLBACK, null);
    }

    public static SettingCallback getSessionStateCallback(UseCaseOptions self) {
        return (SettingCallback) self.retrieveOptionOrDefault(UseCaseOptions.OPTION_SESSION_STATE_CALLBACK, null);
    }

    public static UseCaseKind getUseCaseOption(UseCaseOptions self) {
        return (UseCaseKind) self.retrieveOption(UseCaseOptions.OPTION_USE_CASE);
    }

    public static DeviceOption getDeviceOption(UseCaseOptions self) {
        return (DeviceOption) self.retrieveOptionOrDefault(UseCaseOptions.OPTION_DEVICE, null);
    }

    public static CaptureOption getCaptureOption(UseCaseOptions self) {
        return (CaptureOption) self.retrieveOptionOrDefault(UseCaseOptions.OPTION_CAPTURE, null);
    }

    public static ErrorListener getErrorListenerOption(UseCaseOptions self) {
        return (ErrorListener) self.retrieveOptionOrDefault(UseCaseOptions.OPTION_ERROR_LISTENER, null);
    }

    /**
     * The cast unboxes an Integer, so if retrieveOption returns null this throws
     * NullPointerException instead of returning a value.
     */
    public static int getTargetRotation(UseCaseOptions self) {
        return (int) self.retrieveOption(UseCaseOptions.OPTION_TARGET_ROTATION);
    }

    /**
     * Same option as getTargetRotation, but a missing value becomes 0 instead of going through
     * retrieveOption.
     */
    public static int getOptionalRotation(UseCaseOptions self) {
        return (int) self.retrieveOptionOrDefault(UseCaseOptions.OPTION_TARGET_ROTATION, 0);
    }

    public static Range getFpsRange(UseCaseOptions self) {
        return (Range) self.retrieveOptionOrDefault(UseCaseOptions.OPTION_FPS_RANGE, null);
    }

    /**
     * The default false is autoboxed, so the cast and unboxing succeed when the option is missing.
     * A stored null would still throw NullPointerException on unboxing.
     */
    public static boolean isTorchEnabled(UseCaseOptions self) {
        return ((Boolean) self.retrieveOptionOrDefault(UseCaseOptions.OPTION_TORCH_ENABLED, false)).booleanValue();
    }

    public static boolean isVideoStabilized(UseCaseOptions self) {
        return ((Boolean) self.retrieveOptionOrDefault(UseCaseOptions.OPTION_VIDEO_STABILIZED, false)).booleanValue();
    }

    /**
     * Turns a 1-based code into a 0-based index, for example 3 gives 2. An input of 0 throws
     * NullPointerException; other values, including negative ones, are simply reduced by one.
     */
    public static final int enumToIndex(int input) {
        if (input == 0) throw null;
        return input - 1;
    }

    public static int[] getAllStates() {
        return G.c(11);
    }

    /**
     * Inputs 1 to 4 map to 0 to 3, and inputs 5 to 11 map to 7 to 13, so the outputs 4, 5 and 6
     * are never produced. For example, 5 gives 7.
     */
    public static int toInternalCode(int type) {
        if (type == 1) return 0;
        if (type == 2) return 1;
        if (type == 3) return 2;
        if (type == 4) return 3;
        if (type == 5) return 7;
        if (type == 6) return 8;
        if (type == 7) return 9;
        if (type == 8) return 10;
        if (type == 9) return 11;
        if (type == 10) return 12;
        if (type == 11) return 13;
        throw null;
    }

    /**
     * Returns its input unchanged for 1 through 6 and rejects everything else, so it acts as a
     * range check.
     */
    public static int normalizeLevel(int level) {
        if (level == 1) return 1;
        if (level == 2) return 2;
        if (level == 3) return 3;
        if (level == 4) return 4;
        if (level == 5) return 5;
        if (level == 6) return 6;
        throw null;
    }

    /**
     * Each code from 1 to 36 maps to one fixed label in listed order, for example 15 gives "E50"
     * and 29 gives "TID22". Anything else gives "null".
     */
    public static String errorCodeToString(int code) {
        if (code == 1) return "E00";
        if (code == 2) return "E01";
        if (code == 3) return "E02";
        if (code == 4) return "E03";
        if (code == 5) return "E04";
        if (code == 6) return "E05";
        if (code == 7) return "E06";
        if (code == 8) return "E07";
        if (code == 9) return "E08";
        if (code == 10) return "E09";
        if (code == 11) return "E10";
        if (code == 12) return "E11";
        if (code == 13) return "E12";
        if (code == 14) return "E13";
        if (code == 15) return "E50";
        if (code == 16) return "E99";
        if (code == 17) return "I01";
        if (code == 18) return "I02";
        if (code == 19) return "T00";
        if (code == 20) return "T10";
        if (code == 21) return "T11";
        if (code == 22) return "T22";
        if (code == 23) return "T80";
        if (code == 24) return "T16";
        if (code == 25) return "T18";
        if (code == 26) return "T90";
        if (code == 27) return "T99";
        if (code == 28) return "T04";
        if (code == 29) return "TID22";
        if (code == 30) return "TID80";
        if (code == 31) return "TID90";
        if (code == 32) return "TID99";
        if (code == 33) return "QCM01";
        if (code == 34) return "B01";
        if (code == 35) return "S01";
        if (code == 36) return "S02";
        return "null";
    }

    /**
     * Only 1 and 2 are named; any other mode gives "null".
     */
    public static String modeToString(int mode) {
        if (mode == 1) return "PERFORMANCE";
        if (mode == 2) return "COMPATIBLE";
        return "null";
    }

    /**
     * Codes 1 to 8 name the states in the order listed.
     */
    public static String stateToString(int state) {
        if (state == 1) return "UNINITIALIZED";
        if (state == 2) return "INITIALIZED";
        if (state == 3) return "GET_SURFACE";
        if (state == 4) return "OPENING";
        if (state == 5) return "OPENED";
        if (state == 6) return "CLOSED";
        if (state == 7) return "RELEASING";
        if (state == 8) return "RELEASED";
        return "null";
    }

    /**
     * Codes 1 to 11 name the HTTP/2 error codes in their standard order, shifted by one, so 1
     * gives NO_ERROR.
     */
    public static String http2ErrorToString(int code) {
        if (code == 1) return "NO_ERROR";
        if (code == 2) return "PROTOCOL_ERROR";
        if (code == 3) return "INTERNAL_ERROR";
        if (code == 4) return "FLOW_CONTROL_ERROR";
        if (code == 5) return "REFUSED_STREAM";
        if (code == 6) return "CANCEL";
        if (code == 7) return "COMPRESSION_ERROR";
        if (code == 8) return "CONNECT_ERROR";
        if (code == 9) return "ENHANCE_YOUR_CALM";
        if (code == 10) return "INADEQUATE_SECURITY";
        if (code == 11) return "HTTP_1_1_REQUIRED";
        return "null";
    }

    /**
     * Only code 1 has a name.
     */
    public static String levelToString(int level) {
        if (level == 1) return "ERROR";
        return "null";
    }
}
