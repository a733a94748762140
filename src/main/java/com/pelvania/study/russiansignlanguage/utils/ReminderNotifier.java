/*
 * Posts the reminder notification, which opens ActivityCourse when tapped. show builds the
 * notification on the REMINDERS channel, creates that channel on API 26 and above, and posts it
 * under id 0, so a new reminder replaces one still showing.
 */
package com.pelvania.study.russiansignlanguage.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.pelvania.study.russiansignlanguage.R;
import com.pelvania.study.russiansignlanguage.activities.ActivityCourse;

public class ReminderNotifier {

    private Context context;

    public ReminderNotifier(Context context) {
        this.context = context;
    }

    public void show() {
        NotificationManagerCompat manager = NotificationManagerCompat.from(context);
        Notification notification = buildNotification();
        // On API 26 and above the channel must exist before notify, or the notification is not
        // shown. Creating it again with the same id does not add a second channel.
        createChannel(context);
        manager.notify(0, notification);
    }

    private Notification buildNotification() {
        Intent intent = new Intent(context, ActivityCourse.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The channel id here must match the one created in createChannel.
        return new NotificationCompat.Builder(context, "REMINDERS")
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_short_name))
                .setContentText(context.getString(R.string.notification_text))
                .setContentIntent(pIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true)
                .build();
    }

    // Notification channels are required for devices with api >= 26.
    private void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(new NotificationChannel(
                    "REMINDERS",
                    context.getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT
            ));
        }
    }
}
