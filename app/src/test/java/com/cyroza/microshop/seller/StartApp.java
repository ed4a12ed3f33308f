/*
 * Runs a loop of up to 30 quiet rounds. Each round sleeps 50 ms of real time so the update server
 * can answer, advances the main looper 100 ms, prints any new dialog and takes the next activity
 * the current screen started. A new screen resets the counter, so the run ends once 30 rounds pass
 * without one. The server offers a two-byte file as the APK and is stopped in the finally block
 * whatever happens.
 */
package com.cyroza.microshop.seller;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * Starts the app as its host would: Robolectric creates SellerApp and the manifest's launcher activity, runs the main
 * looper as time passes, starts each activity that the app starts and prints each screen and dialog it reaches.
 * The update server stand-in (stubs/updateserver) runs behind the proxy settings and offers version 2.0.
 * Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        File apk = File.createTempFile("h5App", ".apk");
        Files.write(apk.toPath(), new byte[]{'P', 'K'});
        com.sun.net.httpserver.HttpServer server = stub.UpdateServer.start(new String[]{System.getProperty("http.proxyPort"), "2.0", apk.getPath()});
        try {
            Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Activity activity = null;
            Dialog dialog = null;
            for (int idle = 0; idle < 30; idle++) {
                if (intent != null) {
                    // The class is loaded by the name the intent targets and checked to be an
                    // Activity, then set up with that same intent.
                    activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
                    print("screen " + activity.getClass().getSimpleName() + ":", activity.getWindow().getDecorView());
                    idle = 0;
                }
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // A dialog is printed only when the latest one differs from the last printed, and
                // dialog is updated in the same condition, so each dialog prints once.
                if (ShadowDialog.getLatestDialog() != dialog && (dialog = ShadowDialog.getLatestDialog()) != null) {
                    print("dialog:", dialog.getWindow().getDecorView());
                }
                // Only the current screen's started activities are followed; one started by an
                // earlier screen after it was replaced is not read.
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            server.stop(0);
        }
    }

    private static void print(String title, View root) {
        StringBuilder sb = new StringBuilder(title);
        describe(root, sb);
        System.out.println(sb);
    }

    /**
     * Walks the tree depth first and skips any view that is not VISIBLE, along with its children.
     * WebView is itself a ViewGroup, so it is checked before the ViewGroup case to print its URL
     * instead of its children. An empty TextView prints nothing.
     */
    private static void describe(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof WebView) {
            sb.append(" [page ").append(shadowOf((WebView) view).getLastLoadedUrl()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
