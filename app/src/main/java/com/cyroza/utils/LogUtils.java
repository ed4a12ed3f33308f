package com.cyroza.utils;

import android.util.Log;

public class LogUtils
{
    private static boolean isDebug = false;

    public static void d(String tag1, String msg)
    {
        if (isDebug)
            Log.d(tag1, msg);
    }

    public static void e(String tag1, String msg)
    {
        if (isDebug)
            Log.e(tag1, msg);
    }
}
