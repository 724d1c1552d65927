/*
 * Logging shorthand under one tag: d runs String.format first, so a format that does not match its
 * arguments throws; e logs a throwable.
 */
package com.veltaren.android.helper;

import android.util.Log;

public class L {
    private static final String TAG = "Courses";

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void e(Throwable t) {
        Log.e(TAG, "failed", t);
    }
}
