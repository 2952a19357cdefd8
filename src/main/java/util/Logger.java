/*
 * Routes every log call through one write method that drops messages below the level set by init
 * and adds any stack trace to the text. Each public method only fixes the priority: VERBOSE for
 * trace and verbose, then DEBUG, INFO, WARN and ERROR.
 */
package util;

import android.util.Log;

/**
 * The app's log facade. {@link #init} sets the lowest priority that is written (an
 * {@link android.util.Log} level, 7 writing nothing but asserts); messages go to logcat under one tag.
 */
public final class Logger {

    private static final String TAG = "Scout";

    /**
     * Defaults to DEBUG, so verbose and trace output stays off until init lowers the level.
     */
    private static int level = Log.DEBUG;

    private static boolean fileOutput;

    private Logger() {
    }

    public static void init(int logLevel, boolean output) {
        level = logLevel;
        fileOutput = output;
    }

    private static void write(int priority, String message, Throwable t) {
        // E.g. with the level at INFO (4), a debug call (3) is dropped.
        if (priority < level) {
            return;
        }
        // A null message becomes empty, so error(t) logs just the stack trace.
        String text = message == null ? "" : message;
        if (t != null) {
            text = text + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, TAG, text);
    }

    public static void trace() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Index 0 is trace() itself, so index 1 is the method that called it.
        write(Log.VERBOSE, stack.length > 1 ? stack[1].toString() : "", null);
    }

    public static void verbose(String message, Throwable t) {
        write(Log.VERBOSE, message, t);
    }

    public static void debug(String message) {
        write(Log.DEBUG, message, null);
    }

    public static void debug(String message, Throwable t) {
        write(Log.DEBUG, message, t);
    }

    public static void info(String message) {
        write(Log.INFO, message, null);
    }

    public static void info(String message, Throwable t) {
        write(Log.INFO, message, t);
    }

    public static void warn(String message) {
        write(Log.WARN, message, null);
    }

    public static void warn(String message, Throwable t) {
        write(Log.WARN, message, t);
    }

    public static void error(Throwable t) {
        write(Log.ERROR, null, t);
    }

    public static void error(String message, Throwable t) {
        write(Log.ERROR, message, t);
    }
}
