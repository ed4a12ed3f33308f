/*
 * Started, never bound. Each onStartCommand reads its extras, builds a PendingIntent to the
 * launcher class and hands x.http().get the URL with a save path under the external files root.
 * Callbacks post percentage notifications. onSuccess posts 100% and opens the installer, onError
 * cancels the notification, and onFinished stops the service for that start id.
 */
package com.cyroza.update;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.cyroza.applibrary.R;
import com.cyroza.utils.NotifyManager;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Downloads the file at download.url under file.name, shows the download in a notification that opens
 * launcher.class, and opens the installer on the downloaded APK.
 */
public class UpdateService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId)
    {
        if (intent == null)
        {
            // With no extras to read, this start id is stopped at once.
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String fileName = intent.getStringExtra("file.name");
        // launcher.class must hold a Class extra. Request code 0 with FLAG_UPDATE_CURRENT makes
        // later starts reuse one PendingIntent with updated extras.
        Intent launcher = new Intent(this, (Class<?>) intent.getSerializableExtra("launcher.class"));
        final PendingIntent pIntent = PendingIntent.getActivity(this, 0, launcher, PendingIntent.FLAG_UPDATE_CURRENT);

        RequestParams params = new RequestParams(intent.getStringExtra("download.url"));
        // The file.name extra is joined to the app's external files root, and auto-rename is
        // turned off.
        params.setSaveFilePath(new File(getExternalFilesDir(null), fileName).getAbsolutePath());
        params.setAutoRename(false);
        x.http().get(params, new Callback.ProgressCallback<File>()
        {
            @Override
            public void onWaiting()
            {
            }

            @Override
            public void onStarted()
            {
                NotifyManager.postNotification(UpdateService.this, R.drawable.ic_launcher, fileName, "0%", pIntent);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading)
            {
                // Skips unknown totals. Multiplying before dividing keeps the precision: current
                // 2500 of total 10000 gives 2500*100/10000 = 25%.
                if (total > 0)
                    NotifyManager.postNotification(UpdateService.this, R.drawable.ic_launcher, fileName, current * 100 / total + "%", pIntent);
            }

            @Override
            public void onSuccess(File result)
            {
                NotifyManager.postNotification(UpdateService.this, R.drawable.ic_launcher, fileName, "100%", pIntent);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
                // NEW_TASK is required because a Service has no task to start an activity in.
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(install);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback)
            {
                ex.printStackTrace();
                // Removes the notification rather than leaving it at a partial percentage.
                NotifyManager.cancelNotification(UpdateService.this);
            }

            @Override
            public void onCancelled(CancelledException cex)
            {
            }

            @Override
            public void onFinished()
            {
                // stopSelf(startId) stops only if no later start has arrived, so overlapping
                // updates keep the service alive until the last one finishes.
                stopSelf(startId);
            }
        });
        // NOT_STICKY: if the system kills the service, it is not recreated unless starts are
        // pending.
        return START_NOT_STICKY;
    }
}
