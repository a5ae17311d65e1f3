/*
 * Writes messages to Android's log at a chosen level, using the calling class's simple name as the
 * tag. Each public method forwards to log, which finds the caller by walking a stack trace past
 * Logger's own frames and then trims the tag on older API levels.
 */
package cn.telmelia.sdk.logs;

import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Logger {
    /**
     * Cap on tag length, applied only on API 24 and lower.
     */
    private static final int MAX_TAG_LENGTH = 23;

    private Logger() {
    }

    public static void d(final String message) {
        log(Log.DEBUG, message);
    }

    public static void v(final String message) {
        log(Log.VERBOSE, message);
    }

    public static void e(final String message) {
        log(Log.ERROR, message);
    }

    public static void e(final String message, final Throwable throwable) {
        log(Log.ERROR, message, throwable);
    }

    public static void i(final String message) {
        log(Log.INFO, message);
    }

    public static void w(final String message) {
        log(Log.WARN, message);
    }

    /**
     * Empty messages are dropped. The throwable's stack trace is used only to find the tag;
     * Log.println receives just the level, tag and message.
     */
    private static void log(final int level, final String message, final Throwable exception) {
        if (message.isEmpty()) {
            return;
        }
        List<StackTraceElement> tempElements = new ArrayList<>(Arrays.asList(exception.getStackTrace()));
        List<StackTraceElement> elements = new ArrayList<>(tempElements);
        // Strips the leading frames whose class name contains Logger's name and stops at the first
        // other frame, so elements.get(0) is the caller.
        for (StackTraceElement element : tempElements) {
            if (!element.getClassName().contains(Logger.class.getName())) {
                break;
            } else {
                elements.remove(element);
            }
        }

        // The tag is the caller's simple class name; for example,
        // cn.telmelia.sdk.providers.AdsProvider gives AdsProvider.
        StackTraceElement element = elements.get(0);
        String fullPath = element.getClassName();
        String tag = fullPath.substring(fullPath.lastIndexOf(".") + 1);

        // Example: a 30-character class name is cut to its first 23 characters when the API level
        // is at most N; newer levels keep the whole name.
        if (tag.length() >= MAX_TAG_LENGTH && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
            tag = tag.substring(0, MAX_TAG_LENGTH);
        }

        Log.println(level, tag, message);
    }

    private static void log(final int level, final String message) {
        // A fresh Throwable captures the current stack, whose top frames belong to Logger and are
        // stripped in log.
        log(level, message, new Throwable());
    }
}
