/*
 * Turns an image Uri into a file path. A file Uri yields its path directly. Any other Uri is
 * queried for the media DATA column, and the first row's value is returned, or null when there is
 * no cursor or no row.
 */
package com.cyroza.microshop.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ContentUriUtils {

    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            // In finally, so the cursor is closed even if getColumnIndexOrThrow throws.
            cursor.close();
        }
    }
}
