/*
 * Static helpers that append to a StringBuilder, name parameter and enum codes, and scale
 * integers. Unknown indexes throw in getParamName, while the two name mappers return "null".
 */
package app.support;

public final class ParamUtils {

    public static String appendTagged(StringBuilder sb, int value, String suffix) {
        sb.append(value);
        sb.append(suffix);
        return sb.toString();
    }

    /**
     * Indexes 1 to 4 give fixed parameter names; anything else throws NullPointerException.
     */
    public static String getParamName(int index) {
        if (index == 1) return "msg";
        if (index == 2) return "cpn";
        if (index == 3) return "stamp";
        if (index == 4) return "sanpou";
        throw null;
    }

    /**
     * Integer division truncates before the offset is added. With value 7, factor 3, divisor 2 and
     * offset 1, the result is 21/2 = 10, plus 1 = 11.
     */
    public static int scaleWithOffset(int value, int factor, int divisor, int offset) {
        return (value * factor) / divisor + offset;
    }

    public static String changeTypeToString(int changeType) {
        if (changeType == 1) return "NONE";
        if (changeType == 2) return "ADDING";
        if (changeType == 3) return "REMOVING";
        return "null";
    }

    public static String priorityToString(int priority) {
        if (priority == 1) return "LOW";
        if (priority == 2) return "NORMAL";
        if (priority == 3) return "HIGH";
        if (priority == 4) return "IMMEDIATE";
        return "null";
    }
}
