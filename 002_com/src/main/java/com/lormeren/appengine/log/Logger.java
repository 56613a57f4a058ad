/*
 * The engine's logger: one per tag and class name. Each level writes to android.util.Log under the
 * tag, with the class name (when given) before the message. The message is formatted with
 * String.format only when arguments are given; a format that does not fit its arguments is
 * printed as it is, followed by the arguments, so logging never throws.
 */
package com.lormeren.appengine.log;

import android.util.Log;

import java.util.Arrays;

public class Logger {

    private final String tag;
    private final String className;

    private Logger(String tag, String className) {
        this.tag = tag;
        this.className = className;
    }

    public static Logger getLogger(String tag, String className) {
        return new Logger(tag, className);
    }

    public void verbose(String format, Object... args) {
        log(Log.VERBOSE, null, format, args);
    }

    public void debug(String format, Object... args) {
        log(Log.DEBUG, null, format, args);
    }

    public void info(String format, Object... args) {
        log(Log.INFO, null, format, args);
    }

    public void warn(String format, Object... args) {
        log(Log.WARN, null, format, args);
    }

    public void error(String format, Object... args) {
        log(Log.ERROR, null, format, args);
    }

    public void error(Throwable throwable, String format, Object... args) {
        log(Log.ERROR, throwable, format, args);
    }

    private void log(int priority, Throwable throwable, String format, Object... args) {
        String message = format(format, args);
        if (className != null) {
            message = "[" + className + "] " + message;
        }
        if (throwable != null) {
            message = message + "\n" + Log.getStackTraceString(throwable);
        }
        Log.println(priority, tag, message);
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0 || format == null) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (RuntimeException e) {
            return format + " " + Arrays.toString(args);
        }
    }
}
