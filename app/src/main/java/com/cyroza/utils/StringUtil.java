/*
 * Provides small string helpers. Null or empty text becomes "", millisecond timestamps become
 * dates, and an InputStream is read fully into one string and then closed.
 */
package com.cyroza.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;

public class StringUtil
{
    public static final String toSafeString(String str)
    {
        return TextUtils.isEmpty(str) ? "" : str;
    }

    public static String getStrTime(String cc_time)
    {
        String re_StrTime = null;
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if (!TextUtils.isEmpty(cc_time))
            re_StrTime = sDateFormat.format(Long.valueOf(cc_time));
        return re_StrTime;
    }

    public static String readContent(InputStream is)
    {
        return readContent(is, "UTF-8");
    }

    public static String readContent(InputStream is, String charsetName)
    {
        StringBuffer buffer = new StringBuffer();
        try
        {

            BufferedReader br = new BufferedReader(new InputStreamReader(is, charsetName));
            String line = null;
            while ((line = br.readLine()) != null)
            {
                // readLine drops line breaks, so lines are joined with nothing between them:
                // "a\nb" yields "ab".
                buffer.append(line);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                // The stream is closed in every case, so callers cannot reuse it. A read error
                // returns whatever was read up to that point.
                is.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return buffer.toString();
    }


}
