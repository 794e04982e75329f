/*
 * Builds an ongoing download progress notification, registering its fixed channel on every call
 * before the builder uses it. Raw progress is clamped and scaled to a fixed bar width, null texts
 * get defaults, and a tap sends a VIEW intent bound to this app's package.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

public abstract class FolderDownloadNotifier {

    public static final String CHANNEL_ID = "ctfile_folder_download_channel";

    public static final int MAX_PROGRESS = 10000;

    public static Notification createProgressNotification(Context context, String title, String text, long progress, long max, boolean indeterminate) {
        Object systemService = context.getSystemService("notification");
        // Fails fast with a NullPointerException if no notification service is returned.
        systemService.getClass();
        NotificationManager notificationManager = (NotificationManager) systemService;
        NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, "Folder Downloads", 2);
        notificationManager.createNotificationChannel(notificationChannel);
        // Progress scaled to the range 0..MAX_PROGRESS
        int i = 0;
        if (max > 0) {
            // Clamps progress into 0..max first, so 50 of 200 gives 50*10000/200 = 2500, and 300
            // of 200 gives 10000; a max of zero or less leaves 0.
            i = (int) ((Math.min(Math.max(progress, 0L), max) * ((long) MAX_PROGRESS)) / max);
        }
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("ctfile://transfer?tab=download"));
        intent.setPackage(context.getPackageName());
        intent.addFlags(335544320);
        PendingIntent activity = PendingIntent.getActivity(context, 2001, intent, 201326592);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
        if (title == null) {
            title = "Downloading";
        }
        notificationBuilder.setContentTitle(title);
        if (text == null) {
            text = "Download in progress";
        }
        notificationBuilder.setContentText(text);
        notificationBuilder.setSmallIcon(android.R.drawable.stat_sys_download);
        notificationBuilder.setContentIntent(activity);
        // Later updates under the same notification stay silent after the first alert.
        notificationBuilder.setOnlyAlertOnce(true);
        notificationBuilder.setOngoing(true);
        // A non-positive max forces an indeterminate bar, because no ratio was computed for it.
        notificationBuilder.setProgress(MAX_PROGRESS, i, indeterminate || max <= 0);
        Notification notification = notificationBuilder.build();
        notification.getClass();
        return notification;
    }

    public static final int ceilToInt(float f) {
        // Ceils before rounding, so 2.1 becomes 3.
        return Math.round((float) Math.ceil(f));
    }
}
