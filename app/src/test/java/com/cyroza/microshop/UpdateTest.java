/*
 * Tests the update check and the download against the UpdateServer started by serve, on the port
 * named by the http.proxyPort system property. serve must run before the app checks, and
 * stopServer shuts the server after each test. The server answers on its own thread, so the tests
 * poll with await, which advances the main looper as real time passes.
 */
package com.cyroza.microshop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.cyroza.microshop.seller.activity.WebViewActivity;
import com.cyroza.update.ICheckCallback;
import com.cyroza.update.UpdateHelper;
import com.cyroza.update.UpdateInfo;
import com.cyroza.update.UpdateService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import stub.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private HttpServer server;

    /**
     * Fifty thousand random bytes are served as the APK, and the install test compares the
     * downloaded file with them byte for byte.
     */
    private byte[] apk = new byte[50000];

    private void serve(String offeredVersion) throws Exception {
        // A fixed seed gives the same bytes on every run.
        new Random(7).nextBytes(apk);
        File file = File.createTempFile("served", ".apk");
        Files.write(file.toPath(), apk);
        server = UpdateServer.start(new String[]{System.getProperty("http.proxyPort"), offeredVersion, file.getPath()});
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Polls up to 200 times, sleeping 25 ms and advancing the looper 25 ms each time, about 5 s in
     * all. On timeout it returns quietly, and the next assertion fails instead.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    @Test
    public void anOlderAppOffersTheUpdateAndInstallsTheDownload() throws Exception {
        serve("2.0");
        WebViewActivity shop = ShopScreenTest.start(WebViewActivity.class);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The server builds this text from the version the app sends, so 1.0 here is the app's own
        // version and 2.0 is the one passed to serve.
        assertEquals("Version 2.0", shadowOf(dialog).getTitle().toString());
        assertEquals("Version 2.0 replaces 1.0.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent request = shadowOf(shop).getNextStartedService();
        assertEquals("h5App.apk", request.getStringExtra("file.name"));
        // Robolectric only records started services, so the service is built by hand from the sent
        // intent; startCommand(0, 1) delivers it with start id 1.
        UpdateService service = Robolectric.buildService(UpdateService.class, request).create().startCommand(0, 1).get();
        await(() -> shadowOf(service).peekNextStartedActivity() != null);
        Intent install = shadowOf(service).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
        assertEquals("h5App.apk", install.getData().getLastPathSegment());
        NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(WebViewActivity.class.getName(), shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent)
                .getSavedIntent().getComponent().getClassName());
    }

    /**
     * Runs one check against an activity that was built but not created. It returns the failure
     * message, or "offered <title>" on success. String.valueOf turns a null message into "null" so
     * the wait still ends.
     */
    private String check() throws Exception {
        final String[] failed = new String[1];
        UpdateHelper.checkupdate(Robolectric.buildActivity(WebViewActivity.class).get(), new ICheckCallback() {
            @Override
            public void onSuccess(UpdateInfo info) {
                failed[0] = "offered " + info.getTitle();
            }

            @Override
            public void onFailed(String message) {
                failed[0] = String.valueOf(message);
            }
        });
        await(() -> failed[0] != null);
        return failed[0];
    }

    @Test
    public void noNewerVersionOrNoServerOffersNothing() throws Exception {
        // With the offered version equal to the app's 1.0, the server answers code.i "1" with an
        // empty list, which the helper reports as the newest-version message.
        serve("1.0");
        assertEquals("This is the newest version", check());
        server.stop(0);
        // Clearing the field keeps stopServer from stopping the server again. The next check must
        // then fail with some message, and no dialog may appear.
        server = null;
        assertNotNull(check());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
