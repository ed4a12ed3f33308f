/*
 * Shows the splash screen with the app version and opens LoginActivity after at least one second.
 * On API 19–20 it also waits for the X5 core from QbSdk to finish initialising. Entry has two
 * triggers, the delayed runnable and onViewInitFinished; whichever runs when both the timeout and
 * the core condition hold opens the login screen. Back is swallowed until then.
 */
package com.cyroza.microshop.seller.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cyroza.microshop.seller.R;
import com.cyroza.microshop.util.CommonUtils;
import com.tencent.smtt.sdk.QbSdk;

public class WelcomeActivity extends Activity {

    public static final int VERSION_CODES_KITKAT = android.os.Build.VERSION_CODES.KITKAT;
    public static final int VERSION_CODES_LOLLIPOP = android.os.Build.VERSION_CODES.LOLLIPOP;

    /**
     * True on API 21+ or below 19, where the platform WebView is used; false on 19 and 20,
     * matching LoginActivity's routing to X5WebViewActivity.
     */
    protected static final boolean IS_LOAD_SYSTEM_WEBVIEW =
            android.os.Build.VERSION.SDK_INT >= VERSION_CODES_LOLLIPOP
                    || android.os.Build.VERSION.SDK_INT < VERSION_CODES_KITKAT;

    private Handler mHandler = new Handler();

    /**
     * Set by the delayed runnable and read by the init callback and onKeyDown.
     */
    private boolean isTimeOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        // Pre-initialises the X5 core only when it is needed and not already initialised.
        if (!IS_LOAD_SYSTEM_WEBVIEW && !QbSdk.isTbsCoreInited()) {
            QbSdk.preInit(this, myCallback);
        }

        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                isTimeOut = true;
                // Equivalent to IS_LOAD_SYSTEM_WEBVIEW || isTbsCoreInited(); if the core is still
                // loading after one second, entry waits for onViewInitFinished.
                if ((!IS_LOAD_SYSTEM_WEBVIEW && QbSdk.isTbsCoreInited()) || IS_LOAD_SYSTEM_WEBVIEW) {
                    enterApp();
                }
            }
        }, 1000);

        String verName = CommonUtils.getVersionName(this);
        TextView txtView = (TextView) findViewById(R.id.textViewVersion);
        txtView.setText(getString(R.string.version_desc, verName));
    }


    private QbSdk.PreInitCallback myCallback = new QbSdk.PreInitCallback() {

        @Override
        public void onViewInitFinished(boolean isX5Core) {
            // A callback arriving before the timer fires does nothing; the timer then finds the
            // core ready and enters. isX5Core does not affect entry.
            if (isTimeOut) {
                enterApp();
            }
        }

        @Override
        public void onCoreInitFinished() {
            Log.i("wd", "onCoreInitFinished");
        }
    };

    private void enterApp() {
        // The isFinishing() guard stops a second launch when both triggers fire, e.g. the timer
        // enters and the init callback then arrives with isTimeOut already true.
        if (!isFinishing()) {
            Intent intent = new Intent(getBaseContext(), LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is ignored while the one-second timer is pending or, on API 19–20, while the X5
        // core is still initialising.
        if (keyCode == KeyEvent.KEYCODE_BACK && ((!IS_LOAD_SYSTEM_WEBVIEW && !QbSdk.isTbsCoreInited()) || !isTimeOut)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
