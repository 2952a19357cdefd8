/*
 * Static helpers for scale types and option configs. parseScaleType resolves an id to a scale
 * type. The scale type int maps to an offset, a surface format or a name. mergeConfigs combines
 * two OptionConfig sets and merges the Config stored under the resolution-config key field by
 * field, giving base's set fields priority over override's. The range helper fills a set and hands
 * a new one back for the caller to fill next. The int mappers throw NullPointerException on
 * unknown input, while scaleTypeToString returns "null".
 */
package app.support;

import androidx.camera.camera2.internal.G;
import androidx.fragment.app.H_2;

import com.google.android.gms.internal.mlkit_vision_barcode.zzdg;
import com.google.firebase.encoders.FieldDescriptor;

import java.util.ArrayList;
import java.util.Objects;
import java.util.Set;

import app.config.Config;
import app.config.ConfigBuilder;

import camera.ImmutableOptions;
import camera.MutableOptions;
import camera.OptionConfig;
import camera.OutputConfigOptions;
import camera.RangeSet;
import camera.ResponseCallback;
import camera.SetSexRunnable;
import camera.ValueRange;

import options.TextOptions;

public final class ScaleUtils {
    /**
     * Scans the candidates from G.c(6) in order and returns the first whose G.b value equals id;
     * an id with no match throws IllegalArgumentException.
     */
    public static int parseScaleType(int id) {
        for (int scaleType : G.c(6)) {
            if (G.b(scaleType) == id) {
                return scaleType;
            }
        }
        throw new IllegalArgumentException(RequestUtils.concatWithInt("Unknown scale type id ", id));
    }

    public static FieldDescriptor withScaleFieldTag(int tag, FieldDescriptor.Builder builder) {
        zzdg propertyBuilder = new zzdg();
        propertyBuilder.zza(tag);
        return builder.withProperty(propertyBuilder.zzb()).build();
    }

    public static String concatWithObject(String prefix, H_2 mid, String suffix) {
        return prefix + mid + suffix;
    }

    /**
     * Adds three ranges to destSet, but the list gets newSet rather than destSet. The caller
     * receives a fresh empty RangeSet.
     */
    public static RangeSet appendRangeSet(int lower1, int upper1, RangeSet destSet,
                                      int lower2, int upper2, int lower3, int upper3,
                                      ArrayList list, RangeSet newSet) {
        destSet.add(ValueRange.of(lower1, upper1));
        destSet.add(ValueRange.of(lower2, upper2));
        destSet.add(ValueRange.of(lower3, upper3));
        list.add(newSet);
        return new RangeSet();
    }

    /**
     * Returns ImmutableOptions.empty() only when both inputs are null. Otherwise it starts from
     * override's options (or an empty set) and inserts every option that base lists, each with
     * base's priority.
     */
    public static OptionConfig mergeConfigs(OptionConfig base, OptionConfig override) {
        if (base == null && override == null) {
            return ImmutableOptions.empty();
        }
        // When override is null, the merge starts from an empty MutableOptions, so the result
        // holds only base's options.
        MutableOptions merged = (override != null) ? MutableOptions.from(override) : MutableOptions.create();
        if (base != null) {
            for (ResponseCallback key : (Set<ResponseCallback>) base.listOptions()) {
                // Only the resolution-config key gets field-by-field merging. Every other key is
                // inserted straight from base.
                if (Objects.equals(key, OutputConfigOptions.OPTION_RESOLUTION_CONFIG)) {
                    Config baseConfig = (Config) base.retrieveOption(key);
                    // With no override there is nothing to merge, so the base config is kept.
                    Config overrideConfig = override != null ? (Config) override.retrieveOption(key) : null;
                    SetSexRunnable flag = base.getOptionPriority(key);
                    Config mergedConfig = baseConfig;
                    // If base stores null under this key, override's Config is used as is, which
                    // may itself be null.
                    if (baseConfig == null) {
                        mergedConfig = overrideConfig;
                    } else if (overrideConfig != null) {
                        // Starts from override's values, then each base field that is set replaces
                        // override's. For example, a base resolution replaces override's
                        // resolution, while override's items survive when base's items are null.
                        ConfigBuilder builder = ConfigBuilder.fromConfig(overrideConfig);
                        if (baseConfig.getListener() != null) {
                            builder.setListener(baseConfig.getListener());
                        }
                        if (baseConfig.getResolution() != null) {
                            builder.setResolution(baseConfig.getResolution());
                        }
                        if (baseConfig.getItems() != null) {
                            builder.setItems(baseConfig.getItems());
                        }
                        // Mode 0 counts as unset. So base mode 0 with override mode 3 yields 3,
                        // but base mode 2 yields 2.
                        if (baseConfig.getMode() != 0) {
                            builder.setMode(baseConfig.getMode());
                        }
                        mergedConfig = builder.build();
                    }
                    merged.insertOption(key, flag, mergedConfig);
                } else {
                    merged.insertOption(key, base.getOptionPriority(key), base.retrieveOption(key));
                }
            }
        }
        return ImmutableOptions.from(merged);
    }

    public static String getStringOption(TextOptions config) {
        return (String) config.retrieveOption(TextOptions.OPTION_TEXT);
    }

    public static String getStringOptionOrDefault(TextOptions config, String def) {
        return (String) config.retrieveOptionOrDefault(TextOptions.OPTION_TEXT, def);
    }

    public static final int toIndex(int input) {
        if (input == 0) throw null;
        return input - 1;
    }

    /**
     * Formats the offset rather than the type itself: input 2 gives "-2".
     */
    public static final String formatScaleValue(int input) {
        return Integer.toString(toRotationOffset(input));
    }

    /**
     * Types 1 and 4 both map to 0, so the offset alone cannot be mapped back to a type.
     */
    public static int toRotationOffset(int scaleType) {
        if (scaleType == 1) return 0;
        if (scaleType == 2) return -2;
        if (scaleType == 3) return -1;
        if (scaleType == 4) return 0;
        if (scaleType == 5) return 1;
        if (scaleType == 6) return 2;
        throw null;
    }

    /**
     * Accepts 1 to 7, one more value than scaleTypeToString names. 1 gives 0, 7 gives 10, and 2 to
     * 6 are unchanged.
     */
    public static int toSurfaceFormat(int scaleType) {
        if (scaleType == 1) return 0;
        if (scaleType == 2) return 2;
        if (scaleType == 3) return 3;
        if (scaleType == 4) return 4;
        if (scaleType == 5) return 5;
        if (scaleType == 6) return 6;
        if (scaleType == 7) return 10;
        throw null;
    }

    /**
     * Types 1 to 6 are named; type 7, although accepted by toSurfaceFormat, gives "null".
     */
    public static String scaleTypeToString(int scaleType) {
        if (scaleType == 1) return "FILL_START";
        if (scaleType == 2) return "FILL_CENTER";
        if (scaleType == 3) return "FILL_END";
        if (scaleType == 4) return "FIT_START";
        if (scaleType == 5) return "FIT_CENTER";
        if (scaleType == 6) return "FIT_END";
        return "null";
    }
}
