/*
 * Small static helpers with no shared state. They read the executor option, map small int codes to
 * other ints or to names, attach a protobuf tag property to a FieldDescriptor through two builder
 * types, and fill range sets. The int mappers throw NullPointerException (through throw null) on
 * any input outside their cases, while stateToString returns the text "null" instead.
 */
package app.support;

import com.google.android.gms.internal.mlkit_vision_common.zzae;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import camera.RangeSet;
import camera.ValueRange;

import options.ExecutorOptions;

public final class CameraEventUtils {

    public static Executor getExecutorOption(ExecutorOptions config, Executor defaultValue) {
        return (Executor) config.retrieveOptionOrDefault(ExecutorOptions.OPTION_EXECUTOR, defaultValue);
    }

    /**
     * Maps inputs 1 through 4 onto -1 through 2. For example, 3 gives 1.
     */
    public static int toOrdinalValue(int input) {
        if (input == 1) return -1;
        if (input == 2) return 0;
        if (input == 3) return 1;
        if (input == 4) return 2;
        throw null;
    }

    public static FieldDescriptor withAtProtobufTag(int tag, FieldDescriptor.Builder builder) {
        return builder.withProperty(AtProtobuf.builder().tag(tag).build()).build();
    }

    /**
     * Returns the whole builder content, including anything already in sb before the two appends.
     */
    public static String appendAll(StringBuilder sb, String prefix, String suffix) {
        sb.append(prefix);
        sb.append(suffix);
        return sb.toString();
    }

    public static StringBuilder newBuilderWith(String prefix, String part1, String part2) {
        return new StringBuilder().append(prefix).append(part1).append(part2);
    }

    /**
     * Adds both ranges to rangeSet, but the list gets resultSet rather than rangeSet. The caller
     * receives a fresh empty RangeSet, presumably to fill next.
     */
    public static RangeSet addRangePair(int start1, int end1, RangeSet rangeSet,
                                    int start2, int end2, ArrayList list, RangeSet resultSet) {
        rangeSet.add(ValueRange.of(start1, end1));
        rangeSet.add(ValueRange.of(start2, end2));
        list.add(resultSet);
        return new RangeSet();
    }

    public static FieldDescriptor withVisionTag(int tag, FieldDescriptor.Builder builder) {
        zzae propertyBuilder = new zzae();
        propertyBuilder.zza(tag);
        return builder.withProperty(propertyBuilder.zzb()).build();
    }

    /**
     * Codes 1 through 4 give the four state names; any other code gives the literal text "null".
     */
    public static String stateToString(int code) {
        if (code == 1) return "UNKNOWN";
        if (code == 2) return "NONE";
        if (code == 3) return "READY";
        if (code == 4) return "FIRED";
        return "null";
    }
}
