/*
 * Sends Android log output only while isDebug is set. It starts false, so d and e print nothing.
 */
package com.cyroza.utils;

import android.util.Log;

public class LogUtils
{
    private static boolean isDebug = false;

    public static void d(String tag, String msg)
    {
        if (isDebug)
            Log.d(tag, msg);
    }

    public static void e(String tag, String msg)
    {
        if (isDebug)
            Log.e(tag, msg);
    }
}
