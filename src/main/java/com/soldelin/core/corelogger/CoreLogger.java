package com.soldelin.core.corelogger;

import android.util.Log;

/**
 * Shared logger of the plug-ins. Each call names the Unity logger enum it belongs to, a tag and the
 * message, and writes one line to the Android log at the matching level.
 */
public class CoreLogger {

    public static void Verbose(String enumName, String tag, String message) {
        Log.v(tag, format(enumName, message));
    }

    public static void Log(String enumName, String tag, String message) {
        Log.d(tag, format(enumName, message));
    }

    public static void Info(String enumName, String tag, String message) {
        Log.i(tag, format(enumName, message));
    }

    public static void Warning(String enumName, String tag, String message) {
        Log.w(tag, format(enumName, message));
    }

    public static void Error(String enumName, String tag, String message) {
        Log.e(tag, format(enumName, message));
    }

    private static String format(String enumName, String message) {
        return "[" + enumName + "] " + message;
    }
}
