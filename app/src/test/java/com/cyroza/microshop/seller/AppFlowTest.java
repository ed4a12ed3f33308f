/*
 * Follows the start-up chain from the launcher activity through the welcome and login screens to
 * the shop page, and checks how the login screen takes and stores the user id. next reads the
 * intent an activity started, checks its target class and builds that activity with it. Each step
 * therefore sees only what the previous screen really sent.
 */
package com.cyroza.microshop.seller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cyroza.microshop.seller.activity.LoginActivity;
import com.cyroza.microshop.seller.activity.WebViewActivity;
import com.cyroza.microshop.seller.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {

    /** Starts the activity that {@code from} started last, with the intent it sent, and checks its class. */
    static <A extends Activity> ActivityController<A> next(Activity from, Class<A> cls) {
        // getNextStartedActivity removes the intent from the activity's queue, so each started
        // activity can be followed once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    @Test
    public void launcherGoesThroughWelcomeAndLoginToTheShopPage() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        assertEquals("Version 1.0", ((TextView) welcome.findViewById(R.id.textViewVersion)).getText().toString());
        // The back key is expected to be consumed while the welcome screen waits, so it cannot
        // quit early.
        assertTrue("back is held until the second is up", welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

        // A second of looper time lets the welcome screen's delay run out so that it starts the
        // login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ActivityController<LoginActivity> login = next(welcome, LoginActivity.class);
        assertTrue(welcome.isFinishing());

        // The login screen is expected to finish at once and go on to the shop page by itself,
        // with 43 already in the id field.
        assertTrue(login.get().isFinishing());
        assertEquals("43", ((EditText) login.get().findViewById(R.id.et_userId)).getText().toString());
        WebViewActivity shop = next(login.get(), WebViewActivity.class).get();
        assertEquals(Constants.HTTP_WEBVIEW_URL, shadowOf((WebView) shop.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void loginEntersWithTheTypedIdAndSavesItOnStop() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        // Discards the intent the login screen starts on its own during setup, so the next one
        // read is the one sent by the button.
        shadowOf(login.get()).getNextStartedActivity();
        EditText userId = login.get().findViewById(R.id.et_userId);
        userId.setText(" 77 ");
        login.get().findViewById(R.id.btn_ok).performClick();
        Intent intent = shadowOf(login.get()).getNextStartedActivity();
        assertEquals(Constants.HTTP_WEBVIEW_URL, intent.getStringExtra("extra_url"));
        // Stopping the activity is what saves the id, and the typed " 77 " is expected back
        // trimmed.
        login.stop();
        assertEquals("77", login.get().getSharedPreferences("weidian", 0).getString("userId", null));
    }
}
