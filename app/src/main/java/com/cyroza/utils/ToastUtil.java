/*
 * Shows short-duration toasts from either text or a string resource id. Null text is shown as an
 * empty toast rather than passed through.
 */
package com.cyroza.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

@SuppressLint("ShowToast")
public class ToastUtil
{
    private static void showToastImpl(Context context, CharSequence text, int duration)
    {
        // Null or empty text is replaced by "" so that makeText always receives a non-null
        // CharSequence.
        Toast.makeText(context, TextUtils.isEmpty(text) ? "" : text, duration).show();

    }

    /**
     * 显示Toast
     * 
     * @param context 上下文
     * @param text 要显示的内容
     */
    public static void showToast(Context context, CharSequence text)
    {
        showToastImpl(context, text, Toast.LENGTH_SHORT);
    }

    /**
     * 显示Toast
     * 
     * @param context 上下文
     * @param resId 要显示的内容资源id
     */
    public static void showToast(Context context, int resId)
    {
        // The resource id is resolved to text with the given context before the toast is shown.
        showToastImpl(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

}
