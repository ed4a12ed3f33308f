/*
 * Holds the start page URL that LoginActivity passes to each web view screen it opens.
 */
package com.cyroza.microshop.seller;

public class Constants {

    public static final String HTTP_WEBVIEW_URL = "http://www.shopfront.example/mobileSeller/index.html#/login?_k=3fuy7a";
}
