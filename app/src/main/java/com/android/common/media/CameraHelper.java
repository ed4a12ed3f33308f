/*
 * Builds a timestamped JPEG File in the app's external Pictures directory for image captures. It
 * returns null for any other media type, or when that directory is unavailable or cannot be
 * created.
 */
package com.android.common.media;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraHelper {

    public static final int MEDIA_TYPE_IMAGE = 1;

    public static File getOutputMediaFile(Context context, int type) {
        if (type != MEDIA_TYPE_IMAGE) {
            return null;
        }
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        // The name only goes down to the second, so two calls within one second return the same
        // path. Only the directory is created here, not the image file.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return new File(dir, "IMG_" + timeStamp + ".jpg");
    }
}
