/*
 * Robolectric tests of the web bridge: the jsContact interface opening a titled page, the chrome
 * client answering alert, confirm and geolocation prompts through dialogs, and buildURL's
 * signature. Each test starts a WebViewActivity through ShopScreenTest.start and inspects it with
 * shadows.
 */
package com.cyroza.microshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyroza.microshop.seller.R;
import com.cyroza.microshop.seller.activity.TitlebarActivity;
import com.cyroza.microshop.seller.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigInteger;
import java.security.MessageDigest;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    @Test
    public void pageOpensANewTitledPage() {
        WebViewActivity shop = ShopScreenTest.start(WebViewActivity.class);
        // The URL argument is passed URL-encoded and the color as a hex string; the assertions
        // expect them decoded.
        WebView shopView = shop.findViewById(R.id.webView);
        ((BaseWebViewActivity.AnnotatedJsContact) shadowOf(shopView).getJavascriptInterface("jsContact"))
                .jsOpenNewURL("Goods", "#336699", "http%3A%2F%2Fshop.example%2Fgoods%3Fid%3D1");

        // Replays the intent the shop started into a real TitlebarActivity so its views can be
        // checked.
        TitlebarActivity page = Robolectric.buildActivity(TitlebarActivity.class, shadowOf(shop).getNextStartedActivity()).setup().get();
        assertEquals("Goods", ((TextView) page.findViewById(R.id.txtViewTitle)).getText().toString());
        // #336699 carries no alpha, so the expected color is the fully opaque 0xFF336699.
        assertEquals(0xFF336699, ((ColorDrawable) page.findViewById(R.id.llTitleBar).getBackground()).getColor());
        assertEquals("http://shop.example/goods?id=1", shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        page.findViewById(R.id.imgViewBack).performClick();
        // The back image must finish the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageAlertConfirmAndLocationAreAnsweredThroughDialogs() {
        WebViewActivity shop = ShopScreenTest.start(WebViewActivity.class);
        WebView webView = shop.findViewById(R.id.webView);
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        final boolean[] confirmed = new boolean[1];
        // The lambda records getResult() once the result resolves. onJsAlert must return true,
        // showing that the app handles the alert itself.
        assertTrue(chrome.onJsAlert(webView, "", "Saved", new JsResult(r -> confirmed[0] = r.getResult())));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the posted click handling before the result is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(confirmed[0]);

        JsResult confirm = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(webView, "", "Delete?", confirm));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button must cancel the confirm.
        assertTrue(shadowOf(confirm).wasCancelled());

        final Boolean[] located = new Boolean[1];
        // A Boolean array separates unanswered (null) from denied (false). The callback must not
        // fire until the dialog is answered.
        chrome.onGeolocationPermissionsShowPrompt("http://shop.example", (origin, allow, retain) -> located[0] = allow);
        assertEquals(null, located[0]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, located[0]);
    }

    @Test
    public void buildUrlSignsTheUnencodedParameters() throws Exception {
        // The value a b&c shows that the signature uses the raw value while the URL carries it
        // encoded.
        Uri url = Uri.parse(BaseWebViewActivity.buildURL("http://shop.example/login", "a b&c"));
        String timestamp = url.getQueryParameter("timestamp");
        // The signed text is the unencoded query with the timestamp, followed directly by KEY with
        // no separator.
        String signed = "third_user_id=a b&c&timestamp=" + timestamp + BaseWebViewActivity.KEY;
        // %032x on a positive BigInteger keeps leading zeros, giving 32 lowercase hex digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes("UTF-8"))));
        // The space becomes + and the ampersand %26 in the URL, and sign comes last.
        assertEquals("http://shop.example/login?third_user_id=a+b%26c&timestamp=" + timestamp + "&sign=" + md5, url.toString());
    }
}
