/*
 * Each static method passes its tag and message unchanged to the android.util.Log call of the same
 * level, so callers never use Log directly.
 */
package com.quasavex.internal;

import android.util.Log;

/**
 * The library's logging, over android.util.Log.
 */
public final class Debug {

    private Debug() {}

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Log.e with a throwable also writes its stack trace.
     */
    public static void error(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
