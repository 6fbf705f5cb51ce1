/*
 * Static helpers through which a Cocos2d-x game reaches Android: pausing and resuming the game
 * view, copying a picture into the shared Pictures folder, and posting notifications that reopen
 * an activity. initWrapper must run before copyFileToSDGranted, because the media scan uses the
 * activity it stores. Notification extras are gathered one call at a time with
 * addNotificationExtra and then handed as a batch to the next createNotification, which empties
 * the bundle.
 */
package com.zenlavex.wrapper;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import androidx.core.app.NotificationCompat;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CreativeWrapper {

    // Source path and file name of the picture to save, stored before the storage permission is asked.
    public static String cpPath;
    public static String cpName;

    private static Activity activity;
    /**
     * Pending extras, filled by addNotificationExtra and emptied by createNotification.
     */
    private static final Bundle notificationExtras = new Bundle();
    /**
     * Starts at 0 and is incremented before use, so the first notification gets 1. It serves as
     * both the notification id and the PendingIntent request code, so each notification gets its
     * own PendingIntent instead of FLAG_UPDATE_CURRENT overwriting an earlier one's extras.
     */
    private static int notificationId;

    public static void initWrapper(Activity activity, String appName, String appId, String packageName, String developerName, boolean debug) {
        CreativeWrapper.activity = activity;
    }

    public static void onAppPaused() {
        Cocos2dxGLSurfaceView.getInstance().onPause();
    }

    public static void onAppResumed() {
        Cocos2dxGLSurfaceView.getInstance().onResume();
    }

    /**
     * Overwrites any existing file with this name. Both streams are closed by try-with-resources,
     * and any IOException ends the method before the scan.
     */
    public static void copyFileToSDGranted(String path, String name) throws IOException {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File target = new File(pictures, name);
        try (InputStream in = new FileInputStream(path); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
        }
        // The media scanner adds the copy to the gallery.
        MediaScannerConnection.scanFile(activity, new String[]{target.getAbsolutePath()}, null, null);
    }

    public static void addNotificationExtra(String key, String value) {
        notificationExtras.putString(key, value);
    }

    public static void createNotification(Context context, String className, String iconName, String title, String body) {
        String channelId = context.getPackageName();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence channelName = context.getApplicationInfo().loadLabel(context.getPackageManager());
            manager.createNotificationChannel(new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The kept extras go with this notification only.
        Intent intent = new Intent().setClassName(context, className).putExtras(notificationExtras);
        // NEW_TASK lets a context that is not an activity, such as a service, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Clearing here keeps the values already in the intent, because putExtras copies the
        // mappings into the intent's own bundle.
        notificationExtras.clear();
        notificationId++;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        manager.notify(notificationId, new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(body)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
