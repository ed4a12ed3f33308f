/*
 * Base activity that sets an optional R.id.toolbar TextView to the activity title. It calls
 * dismissProgressDlg before destruction. dismissProgressDlg and checkUpdate are empty here, so
 * they act only when a subclass overrides them.
 */
package com.cyroza.applibrary.activity;

import android.app.Activity;
import android.widget.TextView;

import com.cyroza.applibrary.R;

public class BaseActivity extends Activity {

    protected void initToolbar() {
        TextView toolbar = (TextView) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setText(getTitle());
        }
    }

    protected void dismissProgressDlg() {
    }

    protected void checkUpdate(String fileName) {
    }

    @Override
    protected void onDestroy() {
        dismissProgressDlg();
        super.onDestroy();
    }
}
