/*
 * Copies plain text to the system clipboard and reads text back from it. paste returns "" when the
 * clipboard holds no text; otherwise it returns the trimmed text.
 */
package com.cyroza.utils;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipBoardUtil
{
    @SuppressLint("NewApi")
    public static void copy(Context context, String content)
    {

        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "text" is the clip's label; the content becomes the primary clip and replaces what was
        // there.
        ClipData myClip = ClipData.newPlainText("text", content);
        cmb.setPrimaryClip(myClip);
    }

    @SuppressLint("NewApi")
    public static String paste(Context context)
    {
        ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        CharSequence text = cmb.getText();
        return text == null ? "" : text.toString().trim();
    }
}
