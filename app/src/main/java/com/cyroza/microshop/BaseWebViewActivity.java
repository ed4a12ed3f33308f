/*
 * Abstract base activity that hosts either the platform WebView or the com.tencent.smtt.sdk
 * WebView and connects it to the app. setWebView configures the settings, installs a page client
 * and exposes a "jsContact" object through which page scripts can open a new titled page or show a
 * share popup. Both page clients keep load failure in one shared flag and report each finished
 * page to the onReceivedError or onReceivedSuccess hook. An upload waits in mUploadMessage until
 * onActivityResult, a cancelled picker or a denied camera permission answers it once and clears
 * it, and onCreate starts an update check.
 */
package com.cyroza.microshop;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.common.media.CameraHelper;
import com.cyroza.applibrary.activity.BaseActivity;
import com.cyroza.microshop.entity.TitleBarInfo;
import com.cyroza.microshop.seller.R;
import com.cyroza.microshop.seller.activity.TitlebarActivity;
import com.cyroza.microshop.util.CommonUtils;
import com.cyroza.microshop.util.FileCacheUtils;
import com.cyroza.utils.LogUtils;
import com.cyroza.microshop.util.Md5;
import com.cyroza.microshop.util.PictureUtils;
import com.cyroza.microshop.widget.CustomWebView;
import com.cyroza.microshop.widget.PopWindow;
import com.cyroza.microshop.widget.SharedPopWindow;
import com.cyroza.update.ICheckCallback;
import com.cyroza.update.UpdateHelper;
import com.cyroza.update.UpdateInfo;
import com.cyroza.update.UpdateService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * T is the value type the WebView upload callback expects, produced by the subclass in
 * onMyActivityResult.
 */
public abstract class BaseWebViewActivity<T> extends BaseActivity {
    static final String TAG = BaseWebViewActivity.class.getSimpleName();
    /**
     * Appended to the query string before hashing in buildURL, so the same value must be used by
     * whoever checks the sign.
     */
    public static final String KEY = "YOUR_SIGN_KEY";
    public static final String USERID = "third_user_id";
    public static final String SIGN = "sign";
    public static final String TIMESTAMP = "timestamp";
    public static final int VERSION_CODES_KITKAT = Build.VERSION_CODES.KITKAT;
    public static final int VERSION_CODES_LOLLIPOP = Build.VERSION_CODES.LOLLIPOP;
    /**
     * True on API 21 and above or below 19, so it is false only on API 19 and 20; for example
     * SDK_INT 19 gives false || false, which is false.
     */
    protected static final boolean IS_LOAD_SYSTEM_WEBVIEW;
    /**
     * Request codes keep the camera permission, gallery pick and camera capture results apart in
     * onRequestPermissionsResult and onActivityResult.
     */
    protected static final int REQUEST_CAMERA_PERMISSION = 300;
    protected static final String EXTRA_DEPT = "extra_dept";
    protected static final String EXTRA_URL = "extra_url";
    protected static final int REQUEST_CODE_SELECT_PHOTO = 200;
    protected static final int REQUEST_CODE_CAMERA_PHOTO = 201;
    protected String userId;
    protected String mDeptName;
    protected String mInitURL;
    /**
     * Created in the constructor, so it posts to the thread that built the activity; the JS bridge
     * uses it to move share calls onto that thread.
     */
    private Handler mHandler;
    private ProgressDialog mProgressDlg;
    private SharedPopWindow mSharedPopWindow;
    private PopWindow mPopupWindow;
    /**
     * Shared by both page clients: reset when a page starts, set on any error, read when the page
     * finishes.
     */
    private boolean isLoadError;
    /**
     * Elapsed-realtime of the last back press that did not close the activity; it starts at zero.
     */
    private long exitTime;
    protected File mFileSelect;
    /**
     * Set as a side effect each time createCameraIntent builds a capture intent.
     */
    protected String mCameraFilePath;
    /**
     * Pending upload callback. Every path that answers it sets it to null, so one request gets
     * exactly one answer.
     */
    protected ValueCallback<T> mUploadMessage;
    /**
     * Replaced with a fresh output file each time the camera is launched, from the button or after
     * permission is granted.
     */
    protected File mFileCamera;
    static {
        IS_LOAD_SYSTEM_WEBVIEW = (Build.VERSION.SDK_INT >= VERSION_CODES_LOLLIPOP)
                || (Build.VERSION.SDK_INT < VERSION_CODES_KITKAT);
    }
    /**
     * mHandler is created here rather than lazily, so it is bound before any JS bridge call can
     * arrive.
     */
    public BaseWebViewActivity() {
        mHandler = new Handler();
        isLoadError = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These extras are the defaults; onRestoreInstanceState runs after onCreate and overwrites
        // both fields from the saved bundle.
        mInitURL = getIntent().getStringExtra(EXTRA_URL);
        mDeptName = getIntent().getStringExtra(EXTRA_DEPT);
        checkUpdate("h5App.apk");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A value left out by onSaveInstanceState because it was empty reads back here as null.
        if (savedInstanceState != null) {
            mInitURL = savedInstanceState.getString(EXTRA_URL);
            mDeptName = savedInstanceState.getString(EXTRA_DEPT);
        }
    }

    /**
     * Conditions are tested in order and the first match wins. An empty name and a name matching
     * none of the three resources both fall back to the same type as the first resource.
     */
    protected SharedPopWindow.ShareType getShareType(String mDeptName) {
        SharedPopWindow.ShareType mShareType;
        if (TextUtils.isEmpty(mDeptName) || mDeptName.contains(getString(R.string.gome_name))) {
            mShareType = SharedPopWindow.ShareType.Gome;
        } else if (mDeptName.contains(getString(R.string.dazhong_name))) {
            mShareType = SharedPopWindow.ShareType.DaZhong;
        } else if (mDeptName.contains(getString(R.string.yongle_name))) {
            mShareType = SharedPopWindow.ShareType.YongLe;
        } else {
            mShareType = SharedPopWindow.ShareType.Gome;
        }
        return mShareType;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Empty values are skipped, so the restored bundle has no key for them.
        if (!TextUtils.isEmpty(mInitURL))
            outState.putString(EXTRA_URL, mInitURL);
        if (!TextUtils.isEmpty(mDeptName))
            outState.putString(EXTRA_DEPT, mDeptName);
    }

    /**
     * Both overloads need a layout containing R.id.toolbar; otherwise findViewById returns null
     * and this throws a NullPointerException. The toolbar is initialised and then hidden.
     */
    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initToolbar();
        findViewById(R.id.toolbar).setVisibility(View.GONE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initToolbar();
        findViewById(R.id.toolbar).setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that arrive with no pending upload are ignored, including any subclass handling
        // in onMyActivityResult.
        if (mUploadMessage == null) return;

        // A cancelled or failed pick still answers the callback, with null.
        if (resultCode != Activity.RESULT_OK) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            return;
        }

        // If the subclass conversion throws, uri stays null and the callback still receives null
        // rather than being left pending.
        T uri = null;
        try {
            uri = onMyActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(uri);
            mUploadMessage = null;
        }
    }

    /**
     * Called only for RESULT_OK with a pending upload; its return value goes straight to
     * mUploadMessage.
     */
    protected abstract T onMyActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * The popup is built once with the share type for mDeptName at that moment, so later changes
     * to mDeptName do not change the type. On success the JS callback text is prefixed, for
     * example "done()" becomes "javascript:done()".
     */
    protected void doShare(String title, String content, String url, String icoUrl, final String callback) {
        if (mSharedPopWindow == null) {
            mSharedPopWindow = new SharedPopWindow(this, getShareType(mDeptName));
        }
        mSharedPopWindow.show(title, content, url, icoUrl, new SharedPopWindow.OnShareResultListener() {
            @Override
            public void onSuccess() {
                onShareSuccess("javascript:" + callback);
            }

            @Override
            public void onFailed() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Receives the callback text already prefixed with "javascript:", ready to be run in the page.
     */
    protected abstract void onShareSuccess(final String callback);

    public class MySystemWebViewClient extends WebViewClient {

        /**
         * Loads every navigation in the same WebView and returns true, so no link is handed to
         * another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            LogUtils.d("test", "load url " + url);
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            LogUtils.d("test","load url "+url);
            super.onPageStarted(view, url, favicon);
            // Cleared on each page start so an error from an earlier page does not mark the next
            // one as failed.
            isLoadError = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            isLoadError = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.d("test","MySystemWebViewClient_load url "+url + "_isLoadError:" + isLoadError);

            super.onPageFinished(view, url);
            // Each finished page calls exactly one of the two hooks, chosen by whether an error
            // arrived since the page started.
            if (isLoadError) {
                BaseWebViewActivity.this.onReceivedError();
            } else {
                onReceivedSuccess();
            }
        }
    }

    /**
     * Same load-error tracking as MySystemWebViewClient but for the smtt WebView, writing the same
     * isLoadError field.
     */
    protected class MyX5WebViewClient extends com.tencent.smtt.sdk.WebViewClient {
        @Override
        public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url) {
            LogUtils.d("test","MyX5WebViewClient_load url "+url + "_isLoadError:" + isLoadError);
            super.onPageFinished(view, url);
            if (isLoadError) {
                BaseWebViewActivity.this.onReceivedError();
            } else {
                onReceivedSuccess();
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url) {
            LogUtils.d("test","load url "+url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(com.tencent.smtt.sdk.WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            isLoadError = false;
        }

        @Override
        public void onReceivedError(com.tencent.smtt.sdk.WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            isLoadError = true;
        }
    }

    /**
     * Hooks for subclasses, called from onPageFinished of either client; both do nothing by
     * default.
     */
    protected void onReceivedError() {
    }

    protected void onReceivedSuccess() {
    }

    public class MySystemChromeClient extends WebChromeClient {

        /**
         * The JS interfaces are injected again each time a page reports its title, so each newly
         * loaded page gets them; any failure is only logged.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            try {
                if (view instanceof CustomWebView) {
                    ((CustomWebView) view).injectJavascriptInterfaces();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the positive button grants; the last argument false means the choice is
                    // not remembered.
                    callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
                }
            };
            new AlertDialog.Builder(BaseWebViewActivity.this).setMessage(getString(R.string.location_prompt, origin))
                    .setPositiveButton(R.string.confirm, answer).setNegativeButton(R.string.cancel, answer).setCancelable(false).show();
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BaseWebViewActivity.this).setMessage(message).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    result.confirm();
                }
            });
            builder.setCancelable(false);
            builder.create();
            builder.show();
            // Returning true means the dialog handles the alert and must call result.confirm,
            // which only the OK button does since the dialog cannot be cancelled.
            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            boolean isRet = false;
            // If the activity is finishing no dialog is shown and false is returned, leaving the
            // confirm to the WebView's default handling.
            if (!isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(BaseWebViewActivity.this).setMessage(message).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.cancel();
                    }
                });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                isRet = true;
            }
            return isRet;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            boolean bReturn;
            try {
                // A CustomWebView first tries to read the prompt as a JS bridge call. The default
                // handling is used when it declines, when the view is another type, or when it
                // throws.
                if (view instanceof CustomWebView) {
                    bReturn = ((CustomWebView) view).handleJsInterface(message, result);
                    if (!bReturn) {
                        bReturn = super.onJsPrompt(view, url, message, defaultValue, result);
                    }
                } else {
                    bReturn = super.onJsPrompt(view, url, message, defaultValue, result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                bReturn = super.onJsPrompt(view, url, message, defaultValue, result);
            }
            return bReturn;
        }
    }

    protected abstract void openFileChoose(ValueCallback<T> uploadMsg);

    /**
     * Each call creates a new dialog and replaces mProgressDlg, so only the latest one can be
     * dismissed through dismissProgressDlg.
     */
    protected void showProgressDlg(int resId) {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getString(resId));
        pd.setCancelable(false);
        pd.show();
        mProgressDlg = pd;
    }


    @Override
    protected void dismissProgressDlg() {
        if (mProgressDlg != null) {
            mProgressDlg.dismiss();
        }
    }

    class AnnotatedJsContact implements MyJavascriptInterface {
        @JavascriptInterface
        public void jsShare(final String title, final String content, final String url, final String icoUrl, final String callback) {
            // Bridge calls arrive off the UI thread, so the share popup is built and shown through
            // mHandler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    doShare(title, content, url, icoUrl, callback);
                }
            });
        }

        @JavascriptInterface
        public void jsOpenNewURL(String titleName, String titleColor, String url) {
            TitleBarInfo item = new TitleBarInfo();
            item.setTitleColor(titleColor);
            if (!TextUtils.isEmpty(url)) {
                try {
                    // Undoes URL encoding, for example "a%20b" becomes "a b". If decoding throws,
                    // the raw url is kept.
                    url = URLDecoder.decode(url, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            item.setUrl(url);
            item.setTitleName(titleName);

            // Each call starts a new TitlebarActivity carrying title, colour and url in one
            // TitleBarInfo.
            Intent intent = new Intent(BaseWebViewActivity.this, TitlebarActivity.class);
            intent.putExtra(TitlebarActivity.EXTRA_DATA, item);
            startActivity(intent);
        }
    }

    /**
     * Same behaviour as AnnotatedJsContact without annotations; used where every public method is
     * exposed to scripts.
     */
    class JsContact implements MyJavascriptInterface {
        public JsContact() {
        }

        public void jsOpenNewURL(String titleName, String titleColor, String url) {
            TitleBarInfo item = new TitleBarInfo();
            item.setTitleColor(titleColor);
            if (!TextUtils.isEmpty(url)) {
                try {
                    url = URLDecoder.decode(url, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            item.setUrl(url);
            item.setTitleName(titleName);

            Intent intent = new Intent(BaseWebViewActivity.this, TitlebarActivity.class);
            intent.putExtra(TitlebarActivity.EXTRA_DATA, item);
            startActivity(intent);
        }

        public void jsShare(final String title, final String content, final String url, final String icoUrl, final String callback) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    doShare(title, content, url, icoUrl, callback);
                }
            });
        }
    }

    /**
     * Configures the platform WebView. The same JS object name "jsContact" is used for both
     * WebView types, so page scripts call the same name either way.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void setWebView(WebView webView, String userAgent) {
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setBackgroundColor(Color.WHITE);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setGeolocationEnabled(true);
        if (!TextUtils.isEmpty(userAgent)) {
            webView.getSettings().setUserAgentString(userAgent);
        }

        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setSupportZoom(false);
        // Chooses the bridge variant by API level; see AnnotatedJsContact.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new AnnotatedJsContact(), "jsContact");
        } else {
            webView.addJavascriptInterface(new JsContact(), "jsContact");
        }

        webView.setWebViewClient(new MySystemWebViewClient());
    }

    /**
     * Configures the smtt WebView with its own settings class, then installs MyX5WebViewClient and
     * the same "jsContact" bridge as the platform overload.
     */
    @SuppressLint("SetJavaScriptEnabled")
    protected void setWebView(com.tencent.smtt.sdk.WebView webView, String userAgent) {
        com.tencent.smtt.sdk.WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(com.tencent.smtt.sdk.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(false);
        if (!TextUtils.isEmpty(userAgent)) {
            webSetting.setUserAgent(userAgent);
        }
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setCacheMode(com.tencent.smtt.sdk.WebSettings.LOAD_DEFAULT);
        webSetting.setPluginState(com.tencent.smtt.sdk.WebSettings.PluginState.ON_DEMAND);
        webSetting.setRenderPriority(com.tencent.smtt.sdk.WebSettings.RenderPriority.NORMAL);

        webView.getView().setClickable(true);
        // Returning false consumes no touch, so touch handling continues to the web view.
        webView.getView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        webView.setWebViewClient(new MyX5WebViewClient());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new AnnotatedJsContact(), "jsContact");
        } else {
            webView.addJavascriptInterface(new JsContact(), "jsContact");
        }

    }

    /**
     * Builds a chooser whose main entry is a GET_CONTENT pick of any type, with a camera capture
     * offered first. Calling it also sets mCameraFilePath through createCameraIntent.
     */
    private Intent createDefaultOpenableIntent() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");

        Intent chooser = createChooserIntent(createCameraIntent());
        chooser.putExtra(Intent.EXTRA_INTENT, i);
        return chooser;
    }

    private Intent createChooserIntent(Intent... intents) {
        Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        // Title shown at the top of the chooser.
        chooser.putExtra(Intent.EXTRA_TITLE, "选择选择");
        return chooser;
    }

    private Intent createCameraIntent() {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Captures go to a "browser-photos" folder under the public DCIM directory, created if
        // needed, with the current milliseconds as the file name.
        File externalDataDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File cameraDataDir = new File(externalDataDir.getAbsolutePath() + File.separator + "browser-photos");
        cameraDataDir.mkdirs();
        mCameraFilePath = cameraDataDir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".jpg";
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mCameraFilePath)));

        return i;
    }

    /**
     * Loads a reduced bitmap, rotates it by the angle PictureUtils reports, and caches the result
     * as a JPEG. For example, angle 90 on a 400x300 bitmap gives 300x400. An angle of zero skips
     * the copy.
     */
    protected String handlePickedImage(String url) {
        Bitmap myBitmap = PictureUtils.getSmallBitmap(url);
        int angle = PictureUtils.getAngle(url);
        if (angle != 0) {
            Matrix matrix = new Matrix();
            int width = myBitmap.getWidth();
            int height = myBitmap.getHeight();
            matrix.setRotate(angle);
            myBitmap = Bitmap.createBitmap(myBitmap, 0, 0, width, height, matrix, true);
        }
        return outputBitmap(myBitmap);
    }

    /**
     * Returns the cached file path, or the initial empty string if encoding or caching throws.
     * Names use second precision, so two calls in the same second get the same name.
     */
    protected String outputBitmap(Bitmap data) {
        String filePathString = "";
        try {
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            byte[] byte_arr = PictureUtils.Bitmap2Bytes(data);
            filePathString = FileCacheUtils.cache(this, byte_arr, "img_temp_" + timeStamp + ".jpg");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePathString;
    }

    /**
     * Builds the signed query. The sign is the MD5 of the encoded userId and timestamp pairs
     * followed by KEY. It is added after hashing, so it is not part of its own input, and the
     * final URL carries all three pairs.
     */
    protected static String buildURL(String url, String userId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair(USERID, userId));
        // Unix time in whole seconds; for example 12345678 ms becomes "12345".
        String time = String.valueOf(new Date().getTime() / 1000);
        params.add(new BasicNameValuePair(TIMESTAMP, time));

        String paramString = CommonUtils.encodeUrl(params, false) + KEY;
        params.add(new BasicNameValuePair(SIGN, Md5.GetMD5Code(paramString)));

        return url + "?" + CommonUtils.encodeUrl(params, true);
    }

    /**
     * The picker dialog is built only once and reused, so its listeners are set only on the first
     * call.
     */
    protected void showPicPickerWindow() {
        if (mPopupWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_photo_source, null, false);

            Display display = BaseWebViewActivity.this.getWindowManager().getDefaultDisplay();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            View btnAlbum = view.findViewById(R.id.btnAlbum);
            View btnCamera = view.findViewById(R.id.btnCamera);
            btnAlbum.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    BaseWebViewActivity.this.dismissPopupWindow();
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    // The result comes back to onActivityResult with REQUEST_CODE_SELECT_PHOTO and
                    // is converted by the subclass.
                    startActivityForResult(intent, REQUEST_CODE_SELECT_PHOTO);
                }
            });

            btnCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseWebViewActivity.this.dismissPopupWindow();
                    // From API 23 the camera needs a runtime grant; without it the request is made
                    // and the launch continues in onRequestPermissionsResult.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                            !(checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
                    } else {
                        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        mFileCamera = CameraHelper.getOutputMediaFile(getBaseContext(), CameraHelper.MEDIA_TYPE_IMAGE);
                        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileCamera));
                        startActivityForResult(intentCamera, REQUEST_CODE_CAMERA_PHOTO);
                    }
                }
            });

            PopWindow popupWindow = new PopWindow(this, AlertDialog.THEME_HOLO_DARK);
            popupWindow.setContentView(view);
            popupWindow.setTitle(R.string.image_from_way);
            mPopupWindow = popupWindow;
            // Dismissing the dialog by cancel answers the pending upload with null, so the page is
            // not left waiting.
            mPopupWindow.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                }
            });
        }
        mPopupWindow.show();
    }

    private void dismissPopupWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // an interrupted request delivers no results
            int grantFlag = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
            // Grant starts the same camera capture as the picker button; a denial or an
            // interrupted request answers the pending upload with null.
            if (grantFlag == PackageManager.PERMISSION_GRANTED) {
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                mFileCamera = CameraHelper.getOutputMediaFile(getBaseContext(), CameraHelper.MEDIA_TYPE_IMAGE);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mFileCamera));
                startActivityForResult(intentCamera, REQUEST_CODE_CAMERA_PHOTO);
            } else {
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        }
    }

    /**
     * A second press within 1000 ms of the last recorded press always leaves. Otherwise the press
     * is recorded and the WebView may consume it; if it does not, the activity leaves at once. For
     * example, presses at 5000 and 5600 ms leave on the second press.
     */
    @Override
    public void onBackPressed() {
        long currentTime = SystemClock.elapsedRealtime();
        if ((currentTime - exitTime) < 1000) {
            super.onBackPressed();
        } else {
            exitTime = currentTime;

            if (!onWebViewBack()) {
                super.onBackPressed();
            }

        }
    }

    /**
     * Subclasses return true after handling back inside the WebView, such as going back in
     * history; the default declines.
     */
    protected boolean onWebViewBack() {
        return false;
    }

    /**
     * Shows the update dialog only while the activity is not finishing. Confirming starts
     * UpdateService with the activity class, the target file name and the download URL, and
     * failures are ignored.
     */
    @Override
    protected void checkUpdate(final String fileName) {
        UpdateHelper.checkupdate(this, new ICheckCallback() {
            @Override
            public void onSuccess(final UpdateInfo info) {
                if (!isFinishing()) {
                    new AlertDialog.Builder(BaseWebViewActivity.this).setTitle(info.getTitle()).setMessage(info.getContent()).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(getBaseContext(), UpdateService.class);
                            intent.putExtra("launcher.class", BaseWebViewActivity.this.getClass());
                            intent.putExtra("file.name", fileName);
                            intent.putExtra("download.url", info.getDownloadUrl());
                            startService(intent);
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
                }
            }

            @Override
            public void onFailed(String message) {

            }
        });
    }
}
