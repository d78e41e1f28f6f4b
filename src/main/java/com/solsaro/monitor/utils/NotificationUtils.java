/*
 * Wraps a Context so the wrapper itself serves as the context for the tap intent and the pending
 * intent. Constructing an instance registers the low-importance location channel, which has to
 * exist before a notification built on ANDROID_CHANNEL_ID can be shown.
 */
package com.solsaro.monitor.utils;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;

import com.solsaro.monitor.MainActivity;
import com.solsaro.monitor.R;

/**
 * Builds the location service's foreground notification on Android 8.0 and later, which need a
 * channel.
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationUtils extends ContextWrapper {
    private static final String ANDROID_CHANNEL_ID = "com.solsaro.monitor.location";
    private static final String ANDROID_CHANNEL_NAME = "定位";

    public NotificationUtils(Context base) {
        super(base);
        // Creating a channel whose id already exists does not fail, so building this class more
        // than once is harmless.
        NotificationChannel channel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    public Notification.Builder getAndroidChannelNotification(String title, String body) {
        Intent intent = new Intent(this, MainActivity.class);
        // Tapping the notification opens MainActivity; the builder comes back unbuilt so the
        // caller can still change it before build().
        return new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE))
                .setWhen(System.currentTimeMillis());
    }
}
