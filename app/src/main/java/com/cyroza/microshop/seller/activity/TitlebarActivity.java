/*
 * Shows a web page under a custom title bar. The page is described by a TitleBarInfo passed as a
 * serializable intent extra under EXTRA_DATA, which gives the title text, an optional background
 * color and the URL. Without that extra the activity finishes before any view is set up. The page
 * runs in the platform WebView and uses the newer onShowFileChooser path: the Uri[] callback is
 * stored, the picker opens, and onMyActivityResult later returns a one-element array of file Uris.
 * A progress bar follows loading and an error label shows on failure. Share results are ignored.
 */
package com.cyroza.microshop.seller.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyroza.microshop.BaseWebViewActivity;
import com.cyroza.microshop.entity.TitleBarInfo;
import com.cyroza.microshop.seller.R;
import com.cyroza.microshop.util.ContentUriUtils;

import java.io.File;

public class TitlebarActivity extends BaseWebViewActivity<Uri[]> {

    private ProgressBar mLoadProgress;

    /**
     * Intent extra key under which the launching screen puts a serializable TitleBarInfo.
     */
    public static final String EXTRA_DATA = "extra.data";

    private WebView mWebView;

    private TextView mTxtViewError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TitleBarInfo titlebarInfo = (TitleBarInfo) getIntent().getSerializableExtra(EXTRA_DATA);
        // The return is needed: without it the code below would run on a finishing activity and
        // dereference the null info.
        if (titlebarInfo == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_titlebar);

        View imgViewBack = findViewById(R.id.imgViewBack);
        // The back arrow closes the whole screen, while the hardware back key first walks WebView
        // history through onWebViewBack.
        imgViewBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        View titleBar = findViewById(R.id.llTitleBar);
        // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", so "#FF0000" gives red;
        // an unparseable string throws and is caught, and the bar then keeps its layout color.
        if (!TextUtils.isEmpty(titlebarInfo.getTitleColor())) {
            try {
                int color = Color.parseColor(titlebarInfo.getTitleColor());
                titleBar.setBackgroundColor(color);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        mLoadProgress = (ProgressBar) findViewById(R.id.pb_progress);
        TextView txtView = (TextView) findViewById(R.id.txtViewTitle);
        txtView.setText(titlebarInfo.getTitleName());
        mWebView = (WebView) findViewById(R.id.webView);

        // Passes an empty string as the second argument, where the other web screens pass
        // "WDAndroid".
        setWebView(mWebView, "");

        //加载此URL
        mWebView.loadUrl(titlebarInfo.getUrl());
        mTxtViewError = (TextView) findViewById(R.id.txtViewError);
        mTxtViewError.setVisibility(View.GONE);

        // The chrome client, which supplies file-chooser and progress callbacks, is installed only
        // after loadUrl has been called.
        mWebView.setWebChromeClient(new MyWebChromeClient());
    }

    @Override
    protected void onReceivedError() {
        super.onReceivedError();
        mTxtViewError.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onReceivedSuccess() {
        super.onReceivedSuccess();
        mTxtViewError.setVisibility(View.GONE);
    }

    @Override
    protected Uri[] onMyActivityResult(int requestCode, int resultCode, Intent data) {
        Uri[] uris = null;
        switch (requestCode) {
            case REQUEST_CODE_SELECT_PHOTO: {  //从相册选择
                //获得图片的uri
                if (data != null) {
                    Uri imageUri = data.getData();
                    String path = ContentUriUtils.getPath(this, imageUri);
                    mFileSelect = new File(path);
                    String cachedPath = handlePickedImage(mFileSelect.getAbsolutePath());
                    imageUri = Uri.fromFile(new File(cachedPath));
                    uris = new Uri[]{imageUri};
                }
            }
            break;
            case REQUEST_CODE_CAMERA_PHOTO: {  //摄像机选择
                // 判断sd卡是否存在
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String cachedPath = handlePickedImage(mFileCamera.getAbsolutePath());
                    Uri imageUri = Uri.fromFile(new File(cachedPath));
                    uris = new Uri[]{imageUri};
                }
            }
            break;
        }
        return uris;
    }

    @Override
    protected void onShareSuccess(String jsCallback) {

    }

    @Override
    protected void openFileChoose(ValueCallback<Uri[]> uploadMsg) {
        if (uploadMsg != null) {
            mUploadMessage = uploadMsg;
            showPicPickerWindow();
        }
    }

    @Override
    protected boolean onWebViewBack() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onWebViewBack();
    }

    public class MyWebChromeClient extends MySystemChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            openFileChoose(filePathCallback);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides; any lower value shows it again if hidden, so a new navigation
            // after a finished one, e.g. 100 then 10, makes it reappear at 10.
            if (newProgress == 100) {
                mLoadProgress.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                if (View.GONE == mLoadProgress.getVisibility()) {
                    mLoadProgress.setVisibility(View.VISIBLE);
                }
                mLoadProgress.setProgress(newProgress);
            }
        }
    }
}
