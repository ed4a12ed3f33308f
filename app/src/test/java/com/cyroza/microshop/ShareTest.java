/*
 * Drives the page's share request on the plain web view screen: a share call through the jsContact
 * interface opens a share panel, and the tests check which panel choices run the page's callback
 * and hand the link to another app. Each call to sharePanel starts a new activity and replaces
 * webView, so assertions after it refer to that newest page.
 */
package com.cyroza.microshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.cyroza.microshop.seller.Constants;
import com.cyroza.microshop.seller.R;
import com.cyroza.microshop.seller.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private WebView webView;

    private AlertDialog sharePanel() {
        WebViewActivity shop = ShopScreenTest.start(WebViewActivity.class);
        webView = shop.findViewById(R.id.webView);
        ((BaseWebViewActivity.AnnotatedJsContact) shadowOf(webView).getJavascriptInterface("jsContact"))
                .jsShare("Sale", "All at half price", "http://shop.example/sale", "http://shop.example/icon.png", "shared()");
        // Runs whatever jsShare queued on the main thread, so the panel exists before the latest
        // dialog is read; the title check catches any other dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Gome", shadowOf(panel).getTitle().toString());
        return panel;
    }

    @Test
    public void aSharedLinkRunsThePageCallback() {
        // Registers one app that takes an ACTION_SEND text/plain intent, so the share has a target
        // to resolve.
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "com.example.chat";
        app.activityInfo.name = "com.example.chat.ShareActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        AlertDialog panel = sharePanel();
        shadowOf(panel).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The callback passed to jsShare is expected back as a javascript: URL loaded into the
        // page.
        assertEquals("javascript:shared()", shadowOf(webView).getLastLoadedUrl());
        Intent sent = shadowOf((Activity) webView.getContext()).getNextStartedActivity();
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://shop.example/sale"));
    }

    @Test
    public void noAppOrACancelLeavesThePage() {
        // No app is registered in this test, so the second item is expected to leave the page at
        // its start URL.
        shadowOf(sharePanel()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constants.HTTP_WEBVIEW_URL, shadowOf(webView).getLastLoadedUrl());

        sharePanel().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constants.HTTP_WEBVIEW_URL, shadowOf(webView).getLastLoadedUrl());
    }
}
