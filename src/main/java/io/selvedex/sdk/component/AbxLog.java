package io.selvedex.sdk.component;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log under one tag. Every caller passes true for
 * sdkLog (a message of the SDK itself); the flag is kept for the callers' signature.
 */
public final class AbxLog {
    private static final String TAG = "SelveDex";

    private AbxLog() {
    }

    public static void d(String message, boolean sdkLog) {
        Log.d(TAG, message);
    }

    public static void w(String message, boolean sdkLog) {
        Log.w(TAG, message);
    }

    public static void e(String message, boolean sdkLog) {
        Log.e(TAG, message);
    }

    public static void e(Throwable throwable, boolean sdkLog) {
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void e(String message, Throwable throwable, boolean sdkLog) {
        Log.e(TAG, message, throwable);
    }
}
