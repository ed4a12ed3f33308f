/*
 * Covers the three shop screens, built on a system web view, the X5 web view and a legacy web
 * view. Each test starts its screen through start, which other test classes share. It then drives
 * the web view's chrome and page clients by hand the way the engine would, and checks what the
 * screen shows, loads or starts.
 */
package com.cyroza.microshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyroza.microshop.entity.TitleBarInfo;
import com.cyroza.microshop.seller.Constants;
import com.cyroza.microshop.seller.R;
import com.cyroza.microshop.seller.activity.LegacyWebViewActivity;
import com.cyroza.microshop.seller.activity.WebViewActivity;
import com.cyroza.microshop.seller.activity.X5WebViewActivity;
import com.cyroza.microshop.widget.CustomWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShopScreenTest {

    /**
     * Robolectric's setup takes the activity through create, start, resume and becoming visible,
     * so the URL passed as extra_url has already been loaded when this returns.
     */
    static <A extends Activity> A start(Class<A> cls) {
        return Robolectric.buildActivity(cls, new Intent().putExtra("extra_url", Constants.HTTP_WEBVIEW_URL)).setup().get();
    }

    @Test
    public void shopScreenLoadsThePageShowsErrorsAndGoesBack() {
        WebViewActivity activity = start(WebViewActivity.class);
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(Constants.HTTP_WEBVIEW_URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals("WDAndroid", webView.getSettings().getUserAgentString());
        assertTrue(shadowOf(webView).getJavascriptInterface("jsContact") instanceof MyJavascriptInterface);

        ProgressBar progress = activity.findViewById(R.id.pb_progress);
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());

        View error = activity.findViewById(R.id.txtViewError);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The calls follow one failed load, start then error then finish, and the error view is
        // checked after the finish.
        client.onPageStarted(webView, Constants.HTTP_WEBVIEW_URL, null);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", Constants.HTTP_WEBVIEW_URL);
        client.onPageFinished(webView, Constants.HTTP_WEBVIEW_URL);
        assertEquals(View.VISIBLE, error.getVisibility());
        error.performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        // A clean start and finish after the reload is expected to hide the error view again, so
        // the error state must not outlive a new load.
        client.onPageStarted(webView, Constants.HTTP_WEBVIEW_URL, null);
        client.onPageFinished(webView, Constants.HTTP_WEBVIEW_URL);
        assertEquals(View.GONE, error.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        shadowOf(webView).setCanGoBack(true);
        // With canGoBack true, the first press is expected to step back in the web view and not
        // finish. The second press, though canGoBack is still true, is expected to finish because
        // it comes within a second.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue("two backs within a second leave", activity.isFinishing());
    }

    @Test
    public void x5ScreenLoadsThePageInTheX5WebView() {
        X5WebViewActivity activity = start(X5WebViewActivity.class);
        com.tencent.smtt.sdk.WebView webView = activity.findViewById(R.id.webView);
        // The X5 web view class has no Robolectric shadow, so the test casts the view from getView
        // to a system WebView to read the loaded URL.
        assertEquals(Constants.HTTP_WEBVIEW_URL, shadowOf((WebView) webView.getView()).getLastLoadedUrl());
        assertEquals("WDAndroid", webView.getSettings().getUserAgentString());
    }

    @Test
    public void legacyScreenAnswersThePagePromptThroughTheSafeWebView() {
        LegacyWebViewActivity activity = start(LegacyWebViewActivity.class);
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals(Constants.HTTP_WEBVIEW_URL, shadowOf(webView).getLastLoadedUrl());

        // A CustomWebView is swapped in, and no jsContact interface is expected on it, so the page
        // can reach the app only through prompts.
        CustomWebView safe = new CustomWebView(activity);
        activity.setWebView(safe, "WDAndroid");
        assertEquals(null, shadowOf(safe).getJavascriptInterface("jsContact"));
        // A received title is expected to make the chrome client load a script into the
        // CustomWebView that defines window.jsContact.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(safe, "shop");
        assertTrue(shadowOf(safe).getLastLoadedUrl().contains("window.jsContact={"));

        // A one-element array lets the anonymous receiver record the confirm result for the
        // assertion below.
        final boolean[] answered = new boolean[1];
        JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult r) {
                answered[0] = r.getResult();
            }
        });
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(safe, "", "MyApp:{\"obj\":\"jsContact\",\"func\":"
                + "\"jsOpenNewURL\",\"args\":[\"Goods\",\"#00ff00\",\"http%3A%2F%2Fshop%2Fgoods\"]}", "", result));
        assertTrue(answered[0]);
        TitleBarInfo info = (TitleBarInfo) shadowOf(activity).getNextStartedActivity().getSerializableExtra("extra.data");
        assertEquals("http://shop/goods", info.getUrl());
    }
}
