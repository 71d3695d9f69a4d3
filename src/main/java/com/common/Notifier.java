/*
 * Posts a low-importance notification that carries the given text and the success icon, using
 * BaseApplication's Context.
 */
package com.common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import com.gd.niuniu.battery.R;

public class Notifier {

    private static final String CHANNEL = "compress";

    public static void send(String text) {
        Context context = BaseApplication.context;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android allows an existing channel to be created again, so doing this on every send
        // makes sure the channel exists before notify.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_video_press_success)
                .setContentText(text)
                .build();
        // With the fixed id 1, each send replaces the previous notification instead of adding
        // another.
        manager.notify(1, notification);
    }
}
