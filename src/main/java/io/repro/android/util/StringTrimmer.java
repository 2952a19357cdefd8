/*
 * Strips leading and trailing spaces, tabs, newlines and carriage returns from a value such as an
 * event name or a profile key. Each side that gets trimmed is logged with the kind of value.
 */
package io.repro.android.util;

import io.repro.android.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringTrimmer {
    /**
     * Only these four characters count, so other whitespace such as a full-width space is kept.
     * Example: " \tab c\n" becomes "ab c".
     */
    private static final Pattern leadingWhitespace = Pattern.compile("^[ \\n\\r\\t]+");
    private static final Pattern trailingWhitespace = Pattern.compile("[ \\n\\r\\t]+$");

    public static String trimWhitespace(String string, ValueKind valueKind) {
        // A null string or a null kind gives null instead of throwing.
        if (string == null || valueKind == null) {
            return null;
        }

        String ret = string;
        Matcher leading = leadingWhitespace.matcher(ret);
        if (leading.find()) {
            Logger.info("Remove tabs and half width space and new lines and carriage return from the beginning of " + valueKind.name());
            ret = leading.replaceFirst("");
        }
        Matcher trailing = trailingWhitespace.matcher(ret);
        if (trailing.find()) {
            Logger.info("Remove tabs and half width space and new lines and carriage return from the end of " + valueKind.name());
            ret = trailing.replaceFirst("");
        }
        return ret;
    }

}
