/*
 * Hosts the seller pages in the platform WebView on the oldest devices; LoginActivity routes here
 * below KitKat. onCreate picks a layout by API level and hands the view to the base class. It
 * loads the start URL the base class holds and wires a tap-to-reload error label that the error
 * and success hooks show and hide. A page's file request reaches openFileChoose, which stores the
 * single-Uri callback and opens the picture picker. The base class later calls onMyActivityResult
 * to turn the gallery or camera image into the Uri for that callback.
 */
package com.cyroza.microshop.seller.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyroza.microshop.BaseWebViewActivity;
import com.cyroza.microshop.seller.R;
import com.cyroza.microshop.util.ContentUriUtils;

import java.io.File;

public class LegacyWebViewActivity extends BaseWebViewActivity<Uri> {

    private WebView mWebView;

    private TextView mTxtViewError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Below API 17 the wd_safe_webview layout is used; from 17 up, the same wd_webview layout
        // as WebViewActivity.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setContentView(R.layout.wd_safe_webview);
        } else {
            setContentView(R.layout.wd_webview);
        }

        mTxtViewError = (TextView) findViewById(R.id.txtViewError);
        mTxtViewError.setVisibility(View.GONE);

        mWebView = (WebView) findViewById(R.id.webView);

        // Passes "WDAndroid" as the second argument, the same value WebViewActivity uses;
        // TitlebarActivity passes an empty string.
        setWebView(mWebView, "WDAndroid");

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
    protected Uri onMyActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri = null;
        switch (requestCode) {
            case REQUEST_CODE_SELECT_PHOTO: {  //从相册选择
                //获得图片的uri
                if (data != null) {
                    Uri imageUri = data.getData();
                    String path = ContentUriUtils.getPath(this, imageUri);
                    // Keeps the picked file in the base-class field mFileSelect before the image
                    // is handed to handlePickedImage.
                    mFileSelect = new File(path);
                    String cachedPath = handlePickedImage(mFileSelect.getAbsolutePath());
                    uri = Uri.parse(cachedPath);
                }
            }
            break;
            case REQUEST_CODE_CAMERA_PHOTO: {  //摄像机选择
                // 判断sd卡是否存在
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    // The camera case reads the base-class field mFileCamera rather than the
                    // result intent.
                    String cachedPath = handlePickedImage(mFileCamera.getAbsolutePath());
                    uri = Uri.parse(cachedPath);
                }
            }
            break;
        }
        return uri;
    }

    @Override
    protected void onShareSuccess(String jsCallback) {
        if (!TextUtils.isEmpty(jsCallback)) {
            mWebView.loadUrl(jsCallback);
        }
    }

    @Override
    protected void openFileChoose(ValueCallback<Uri> uploadMsg) {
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
     * Both openFileChooser overloads are the older WebView callbacks; each ignores acceptType and
     * capture and routes to openFileChoose.
     */
    public class MyWebChromeClient extends MySystemChromeClient {

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChoose(uploadMsg);
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            openFileChoose(uploadMsg);
        }

    }
}
