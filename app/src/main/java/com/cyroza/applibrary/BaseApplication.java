/*
 * Application whose onCreate hands itself to x.Ext.init, after the superclass setup has run.
 */
package com.cyroza.applibrary;

import android.app.Application;

import org.xutils.x;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }
}
