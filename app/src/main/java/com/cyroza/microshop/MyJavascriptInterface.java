/*
 * Declares an empty interface that adds no methods of its own to this package.
 */
package com.cyroza.microshop;

public interface MyJavascriptInterface {
}
