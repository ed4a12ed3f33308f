/*
 * Converts strings to GZIP-compressed, unwrapped Base64 text and back, using UTF-8 at both ends.
 */
package com.cyroza.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZipStrUtil
{
    /**
     * gzip压缩，结果以Base64文本表示
     */
    public static String compress(String str) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(str.getBytes("UTF-8"));
        // Must precede toByteArray, because close writes the remaining compressed data and the
        // GZIP trailer.
        gzip.close();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static String unCompress(String str) throws IOException
    {
        // Input that is not valid Base64 throws IllegalArgumentException. Decoded bytes without a
        // GZIP header throw IOException here.
        GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(str, Base64.NO_WRAP)));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        // Copies 1 KB chunks until read returns -1 at the end of the data.
        while ((n = gzip.read(buffer)) >= 0)
        {
            out.write(buffer, 0, n);
        }
        gzip.close();
        return out.toString("UTF-8");
    }
}
