/*
 * Hosts the seller pages in the platform WebView on API 21 and up, the screen LoginActivity opens
 * there. onCreate hands the view to the base class, loads the base-class start URL and wires a
 * tap-to-reload error label. The error and success hooks toggle that label, and a progress bar
 * follows page loading. File requests arrive through onShowFileChooser, whose Uri[] callback is
 * stored before the picture picker opens. onMyActivityResult then turns the gallery or camera
 * image into a one-element array of file Uris. A share result runs the page's callback string
 * through loadUrl.
 */
package com.cyroza.microshop.seller.activity;

import android.content.Intent;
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
import com.cyroza.microshop.seller.R;
import com.cyroza.microshop.util.ContentUriUtils;

import java.io.File;

public class WebViewActivity extends BaseWebViewActivity<Uri[]> {

    static final String TAG = WebViewActivity.class.getSimpleName();

    private ProgressBar mLoadProgress;

    private WebView mWebView;

    private TextView mTxtViewError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wd_webview);
        mWebView = (WebView) findViewById(R.id.webView);
        // The error label starts hidden and becomes visible only from onReceivedError.
        mTxtViewError = (TextView) findViewById(R.id.txtViewError);
        mTxtViewError.setVisibility(View.GONE);

        // Registers this WebView with the base class under "WDAndroid", the same value
        // LegacyWebViewActivity passes.
        setWebView(mWebView, "WDAndroid");
        mLoadProgress = (ProgressBar) findViewById(R.id.pb_progress);

        mWebView.setWebChromeClient(new MyWebChromeClient());

        //加载此URL
        if (!TextUtils.isEmpty(mInitURL)) {
            mWebView.loadUrl(mInitURL);
        }

        //加载失败的时候，有一个点击重新加载的动作
        mTxtViewError.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mWebView.reload();
            }
        });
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
                    // The camera case uses the base-class field mFileCamera, not the result
                    // intent.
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
        // Null or empty callback strings are skipped; anything else is loaded into the WebView as
        // a URL.
        if (!TextUtils.isEmpty(jsCallback)) {
            mWebView.loadUrl(jsCallback);
        }
    }

    @Override
    protected void openFileChoose(ValueCallback<Uri[]> uploadMsg) {
        // Keeps the callback in mUploadMessage so the picker result can be delivered later; null
        // is ignored.
        if (uploadMsg != null) {
            mUploadMessage = uploadMsg;
            showPicPickerWindow();
        }
    }

    @Override
    protected boolean onWebViewBack() {
        // Consumes back by stepping WebView history while possible; otherwise the base class
        // decides.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onWebViewBack();
    }

    public class MyWebChromeClient extends MySystemChromeClient {

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returns true so WebView waits for the app to answer filePathCallback;
            // fileChooserParams is not read.
            openFileChoose(filePathCallback);
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress 100 hides the bar; lower values re-show it if hidden and update it, e.g. 40
            // after a finished load shows the bar at 40.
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
