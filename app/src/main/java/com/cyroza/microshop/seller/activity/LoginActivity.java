/*
 * Decides which web view screen to open by Android version and passes it the start URL. It keeps a
 * user id in private preferences. onCreate reads the stored id and calls enterApp at once, and
 * enterApp starts the chosen activity and finishes this one. The OK button runs the same path.
 * onStart refills the text field from preferences and onStop writes the trimmed field back. The
 * file-chooser, result and share hooks required by the base class do nothing here.
 */
package com.cyroza.microshop.seller.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.EditText;

import com.cyroza.microshop.BaseWebViewActivity;
import com.cyroza.microshop.seller.Constants;
import com.cyroza.microshop.seller.R;

public class LoginActivity extends BaseWebViewActivity<Object> {

    private EditText et_userId;

    private Button btn_ok;

    private String deptName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wd_login);

        initView();

        // Preferences file "weidian", key "userId"; "43" is returned when no id has been stored.
        String userId = getSharedPreferences("weidian", MODE_PRIVATE).getString("userId", "43");
        enterApp(userId);
    }

    private void saveUser(String userId) {
        SharedPreferences sp = getSharedPreferences("weidian", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("userId", userId);
        // commit() writes synchronously on the calling thread and returns a success flag, which is
        // not read here.
        edit.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        String userId = getSharedPreferences("weidian", MODE_PRIVATE).getString("userId", "43");
        // Clears the field before appending, so it holds only the stored id instead of adding to
        // earlier text.
        et_userId.getEditableText().clear();
        et_userId.append(userId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stores the trimmed text; an empty field saves an empty string, which later reads return
        // instead of the "43" default.
        saveUser(et_userId.getText().toString().trim());
    }

    private void enterApp(String userId) {
        Intent mainIntent = null;
        // API 21+ goes to WebViewActivity, below 19 to LegacyWebViewActivity, and 19–20 to
        // X5WebViewActivity; for example API 19 fails both tests and takes the else branch.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mainIntent = new Intent(this, WebViewActivity.class);
        } else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT) {
            mainIntent = new Intent(this, LegacyWebViewActivity.class);
        } else {
            mainIntent = new Intent(this, X5WebViewActivity.class);
        }

        mainIntent.putExtra(EXTRA_URL, Constants.HTTP_WEBVIEW_URL);
        mainIntent.putExtra(EXTRA_DEPT, deptName);
        startActivity(mainIntent);
        // Finishing removes this screen from the back stack, so Back from the web screen does not
        // return here.
        finish();
    }

    private void initView() {
        et_userId = (EditText) findViewById(R.id.et_userId);
        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String userId = et_userId.getText().toString().trim();
                enterApp(userId);
            }
        });
    }
    @Override
    protected void openFileChoose(ValueCallback<Object> callBackValue) {

    }

    @Override
    protected Object onMyActivityResult(int requestCode, int resultCode, Intent data) {
        return null;
    }

    @Override
    protected void onShareSuccess(String jsCallback) {

    }


}
