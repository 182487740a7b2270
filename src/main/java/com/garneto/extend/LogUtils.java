package com.garneto.extend;

import android.util.Log;

/**
 * The game's log: every line goes to logcat under one tag.
 */
public class LogUtils {
    private static final String TAG = "CCGAME";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
