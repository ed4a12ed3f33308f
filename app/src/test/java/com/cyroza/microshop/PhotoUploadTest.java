/*
 * Robolectric tests of photo upload with native graphics, so JPEG encoding and EXIF really run. A
 * file-chooser request opens a picker dialog whose album and camera buttons start activities. An
 * album photo reaches the page as a rotated copy in the cache directory. The camera first asks for
 * its permission. Cancelling at any step must hand the page null.
 */
package com.cyroza.microshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.cyroza.microshop.seller.R;
import com.cyroza.microshop.seller.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoUploadTest {

    private WebViewActivity activity;

    /**
     * A one-element array so the lambda can store the value the page received. openPicker resets
     * it to an empty array, so null afterwards means the page was given null.
     */
    private final Uri[][] received = new Uri[1][];

    private Dialog openPicker() {
        activity = ShopScreenTest.start(WebViewActivity.class);
        WebView webView = activity.findViewById(R.id.webView);
        received[0] = new Uri[0];
        // onShowFileChooser must return true to take the request; the picker is then the latest
        // dialog.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, value -> received[0] = value, null));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anAlbumPictureIsTurnedCachedAndHandedToThePage() throws Exception {
        File picture = File.createTempFile("upload", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // A 40×20 landscape JPEG, tagged rotate-90 in EXIF below.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(picture.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        openPicker().findViewById(R.id.btnAlbum).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Answers the album pick with a file Uri to the temporary picture.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The page must receive a file Uri; only its first entry is read.
        File cached = new File(received[0][0].getPath());
        assertEquals(activity.getCacheDir(), cached.getParentFile());
        Bitmap turned = BitmapFactory.decodeFile(cached.getPath());
        // Width and height swap from 40×20 to 20×40, so the EXIF 90° turn was applied to the
        // cached copy.
        assertEquals(20, turned.getWidth());
        assertEquals(40, turned.getHeight());
    }

    /** The media store that turns the camera's file Uri into a content Uri for a target below 30. */
    public static class MediaStoreProvider extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // query returns null and the write methods do nothing, so call is the only method with
            // an effect.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void theCameraAsksForItsPermission() {
        // Registered under the media store authority before the camera button is pressed.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        openPicker().findViewById(R.id.btnCamera).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // A denied CAMERA result must end the upload with null.
        activity.onRequestPermissionsResult(300, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(received[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted, the button goes straight to the capture intent without
        // asking again.
        openPicker().findViewById(R.id.btnCamera).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture target file must sit in the app's external Pictures directory.
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), activity.mFileCamera.getParentFile());
    }

    @Test
    public void aCancelledPickerOrResultHandsThePageNothing() {
        // Cancelling the picker dialog must resolve the page's callback with null once the looper
        // runs.
        openPicker().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(received[0]);

        openPicker().findViewById(R.id.btnAlbum).performClick();
        // A RESULT_CANCELED album result with no data must also yield null.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(received[0]);
    }
}
