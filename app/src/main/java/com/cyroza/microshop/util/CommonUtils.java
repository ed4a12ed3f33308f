/*
 * Adds encodeUrl to the shared CommonUtils. It joins name/value pairs into a query string and can
 * URL-encode each side in UTF-8.
 */
package com.cyroza.microshop.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class CommonUtils extends com.cyroza.utils.CommonUtils {

    public static String encodeUrl(List<NameValuePair> params, boolean encode) {
        StringBuilder sb = new StringBuilder();
        try {
            for (NameValuePair pair : params) {
                // An ampersand goes before every pair except the first. For example, [(a,1),(b,x
                // y)] with encode gives a=1&b=x+y, and an empty list gives an empty string.
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(encode ? URLEncoder.encode(pair.getName(), "UTF-8") : pair.getName()).append('=')
                        .append(encode ? URLEncoder.encode(pair.getValue(), "UTF-8") : pair.getValue());
            }
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
