/*
 * Web page screen built on the SDK WebView. onCreate inflates the layout, registers the view
 * through setWebView, installs a chrome client and loads mInitURL when it is set. onReceivedError
 * and onReceivedSuccess show and hide an error label, and tapping that label reloads the page. A
 * file-chooser request goes from the chrome client's openFileChooser through openFileChoose, which
 * keeps the callback in mUploadMessage and shows the picker. onMyActivityResult turns an album or
 * camera result into a file Uri. Back presses walk the page history before deferring to the base
 * class.
 */
package com.cyroza.microshop.seller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyroza.microshop.BaseWebViewActivity;
import com.cyroza.microshop.seller.R;
import com.cyroza.microshop.util.ContentUriUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

public class X5WebViewActivity extends BaseWebViewActivity<Uri> {

    private ProgressBar mLoadProgress;

    private WebView mWebView;

    private TextView mTxtViewError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wd_x5_webview);
        mWebView = (WebView) findViewById(R.id.webView);
        mTxtViewError = (TextView) findViewById(R.id.txtViewError);
        // Hidden at start; onReceivedError is the only place that shows it.
        mTxtViewError.setVisibility(View.GONE);

        setWebView(mWebView, "WDAndroid");
        mLoadProgress = (ProgressBar) findViewById(R.id.pb_progress);

        // Set after mLoadProgress is found, because onProgressChanged uses that bar.
        mWebView.setWebChromeClient(new MyX5WebChromeClient());

        //加载此URL
        if (!TextUtils.isEmpty(mInitURL)) {
            mWebView.loadUrl(mInitURL);
        }

        //加载失败的时候，有一个点击重新加载的动作
        mTxtViewError.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retries the current page. The label hides again only when onReceivedSuccess
                // runs.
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
    protected Uri onMyActivityResult(int requestCode, int resultCode, Intent data) {
        // path stays null for an album result without data, for a camera result while external
        // storage is not mounted, and for any other request code. In each of those cases the
        // method returns null.
        String path = null;
        if (requestCode == REQUEST_CODE_SELECT_PHOTO && data != null) {  //从相册选择
            mFileSelect = new File(ContentUriUtils.getPath(this, data.getData()));
            path = mFileSelect.getAbsolutePath();
        } else if (requestCode == REQUEST_CODE_CAMERA_PHOTO
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {  //摄像机选择
            path = mFileCamera.getAbsolutePath();
        }
        // Both branches pass through handlePickedImage. The path it returns, not the picked one,
        // is the one wrapped in a file Uri.
        return path == null ? null : Uri.fromFile(new File(handlePickedImage(path)));
    }

    @Override
    protected void onShareSuccess(String jsCallback) {
        // The callback string is loaded as a URL, so a javascript: string runs in the page. Null
        // or empty does nothing.
        if (!TextUtils.isEmpty(jsCallback)) {
            mWebView.loadUrl(jsCallback);
        }
    }

    @Override
    protected void openFileChoose(ValueCallback<Uri> uploadMsg) {
        // A null callback leaves any earlier mUploadMessage in place and shows no picker.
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

    /**
     * Inner class so it can reach the activity's progress bar and openFileChoose.
     */
    public class MyX5WebChromeClient extends WebChromeClient {

        @Override
        public void openFileChooser(final com.tencent.smtt.sdk.ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            // Wraps the SDK callback in the android.webkit ValueCallback that openFileChoose
            // takes, forwarding each value unchanged. acceptType and capture are ignored.
            openFileChoose(new ValueCallback<Uri>() {
                @Override
                public void onReceiveValue(Uri value) {
                    uploadMsg.onReceiveValue(value);
                }
            });
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 100 hides the bar. Any lower value shows it again if hidden, so a later load brings
            // it back: 100 gives GONE, then 10 gives VISIBLE at 10.
            if (newProgress == 100) {
                mLoadProgress.setVisibility(View.GONE);
            } else {
                if (View.GONE == mLoadProgress.getVisibility()) {
                    mLoadProgress.setVisibility(View.VISIBLE);
                }
                mLoadProgress.setProgress(newProgress);
            }
        }
    }
}
