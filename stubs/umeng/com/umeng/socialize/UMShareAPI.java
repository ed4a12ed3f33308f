/*
 * Stand-in for the Umeng share SDK (not served by any registry here): only the members that the app calls.
 * A share hands the link to another app with an ACTION_SEND intent; see ShareAction.
 */
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {

    private static UMShareAPI sInstance;

    public static synchronized UMShareAPI get(Context context) {
        if (sInstance == null) {
            sInstance = new UMShareAPI();
        }
        return sInstance;
    }
}
