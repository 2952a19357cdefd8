package app.support;

/**
 * Helpers for small enums kept as int codes 1..n; values(n) and ordinal(code) stand for an enum's
 * values() and ordinal().
 */
public final class EnumCodes {

    /**
     * The codes 1..count, in order.
     */
    public static int[] values(int count) {
        // Zero gives an empty array; a negative count throws NegativeArraySizeException.
        int[] codes = new int[count];
        for (int i = 0; i < count; i++) {
            codes[i] = i + 1;
        }
        return codes;
    }

    /**
     * Turns a 1-based code into a 0-based index, so 3 becomes 2. Zero throws a
     * NullPointerException.
     */
    public static int ordinal(int code) {
        if (code == 0) throw null;
        // Negative codes are not checked: -2 becomes -3.
        return code - 1;
    }

    public static int[] getDefaultModes() {
        // Gives {1, 2, 3, 4, 5, 6, 7, 8}.
        return values(8);
    }

    public static String concatThree(String prefix, String middle, String suffix) {
        // A null part is appended as "null": ("a", null, "b") gives "anullb".
        return prefix + middle + suffix;
    }

    /**
     * Identity for 1..6. Any other value throws, so this acts as a range check.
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
     * Shifts 1..4 down by two, giving -1..2. Any other input throws.
     */
    public static int toOrdinalValue(int input) {
        if (input == 1) return -1;
        if (input == 2) return 0;
        if (input == 3) return 1;
        if (input == 4) return 2;
        throw null;
    }

    public static final String formatScaleValue(int input) {
        // Decimal form of the offset: 2 gives "-2", 6 gives "2"; inputs outside 1..6 throw.
        return Integer.toString(toRotationOffset(input));
    }

    /**
     * Both 1 and 4 map to 0. Values 2 and 3 give -2 and -1, and 5 and 6 give 1 and 2.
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
}
