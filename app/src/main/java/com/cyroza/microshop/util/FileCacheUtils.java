/*
 * Writes the bytes to the named file in the app cache directory, replacing any existing file, and
 * returns its absolute path. A write failure propagates as IOException after the stream is closed.
 */
package com.cyroza.microshop.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCacheUtils {

    public static String cache(Context context, byte[] data, String fileName) throws IOException {
        File file = new File(context.getCacheDir(), fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return file.getAbsolutePath();
    }
}
