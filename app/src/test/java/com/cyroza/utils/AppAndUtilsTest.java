/*
 * Exercises the application class and the shared helpers on Robolectric's Android. It covers event
 * dispatch by type, the background task runner, gzip-then-AES string sealing, in-place file
 * encryption, and the clipboard, string, toast and notification helpers. Each test uses the
 * application object as its context.
 */
package com.cyroza.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyroza.applibrary.R;
import com.cyroza.microshop.seller.SellerApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppAndUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void appEventsReachTheirOwnListenersAndTasksRun() throws Exception {
        SellerApp app = (SellerApp) context;
        final List<Object> heard = new ArrayList<>();
        // The listener records each event as type:data, so the list shows which deliveries reached
        // it.
        NotifyDispatcher.IDataSourceListener<SellerApp.EventType, Object> listener = (type, data) -> heard.add(type + ":" + data);
        app.registerDataListener(SellerApp.EventType.userinfo, listener);
        app.notifyDataChanged(SellerApp.EventType.userinfo, "u1");
        // A shareSuccess event must not reach a listener registered only for userinfo. After
        // unregistering, the u2 event must not reach it either, leaving just userinfo:u1.
        app.notifyDataChanged(SellerApp.EventType.shareSuccess);
        app.unRegisterDataListener(listener);
        app.notifyDataChanged(SellerApp.EventType.userinfo, "u2");
        assertEquals(List.of("userinfo:u1"), heard);

        // The latch shows that the submitted task ran, on some thread, within five seconds.
        CountDownLatch ran = new CountDownLatch(1);
        app.submitTask(ran::countDown);
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void gzipAesRoundTripAndBadInput() {
        // Mixed scripts and a long repeated tail check that both the compression and the character
        // encoding survive the round trip.
        String text = "订单 order #42 " + "x".repeat(200);
        String sealed = GzipAESUtil.compressThenEncryptAES(text);
        assertFalse(sealed.contains("order"));
        assertEquals(text, GzipAESUtil.decryptAESThenUnCompress(sealed));
        // Input that was never sealed gives null instead of throwing.
        assertNull(GzipAESUtil.decryptAESThenUnCompress("not sealed"));
    }

    @Test
    public void encrypUtilSecondPassRestoresTheFile() throws Exception {
        File file = File.createTempFile("encryp", ".bin");
        byte[] original = "a file worth hiding".getBytes("UTF-8");
        Files.write(file.toPath(), original);
        // Encryption works on the file in place, so the file's own bytes must change and then,
        // after initdecrypt, match the original again.
        assertTrue(EncrypUtil.getInstance().initEncrypt(file.getPath()));
        assertFalse(java.util.Arrays.equals(original, Files.readAllBytes(file.toPath())));
        EncrypUtil.getInstance().initdecrypt(file.getPath());
        assertArrayEquals(original, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void clipboardStringsToastsAndNotifications() {
        // An empty clipboard reads as an empty string, and copied text is expected back trimmed.
        assertEquals("", ClipBoardUtil.paste(context));
        ClipBoardUtil.copy(context, " copied ");
        assertEquals("copied", ClipBoardUtil.paste(context));

        assertEquals("", StringUtil.toSafeString(null));
        assertEquals("2024-01-02", StringUtil.getStrTime("1704196800000"));
        // An empty time string gives null, and readContent joins the lines without their line
        // breaks.
        assertNull(StringUtil.getStrTime(""));
        assertEquals("line1line2", StringUtil.readContent(new ByteArrayInputStream("line1\nline2\n".getBytes())));

        ToastUtil.showToast(context, "saved");
        assertEquals("saved", ShadowToast.getTextOfLatestToast());
        ToastUtil.showToast(context, R.string.app_name);
        assertEquals(context.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // With a null title, the notification is expected to use the app name, and
        // cancelNotification must then leave none posted.
        NotifyManager.postNotification(context, R.drawable.ic_launcher, null, "downloading",
                PendingIntent.getActivity(context, 0, new Intent(), 0));
        assertEquals(context.getString(R.string.app_name), shadowOf(shadowOf(manager).getAllNotifications().get(0)).getContentTitle());
        NotifyManager.cancelNotification(context);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }
}
