/*
 * Builds a system notification for a Reminder and posts it. showReminder takes the title and
 * ticker from the reminder's name and fills a string resource with the channel's name for the
 * text. postNotification then posts it under a fixed tag.
 */
package net.dradelio.android.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.daldatro.android.models.Reminder;

import net.dradelio.android.R;

/**
 * Show a channel reminder in the system notification area.
 *
 */
public class ReminderNotifier {
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void postNotification(final Context context, Notification notification) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Eclair on, the notification uses the tag with id 0; older systems use the tag's
        // hashCode as the id. Either way, each reminder replaces the one shown before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            nm.notify("ReminderNotif", 0, notification);
        } else {
            nm.notify("ReminderNotif".hashCode(), notification);
        }
    }

    public static void showReminder(Context context, Reminder reminder) {

        Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cn);

        String ticker  = reminder.getName();
        String title   = reminder.getName();
        // The reminder must have a channel, because its name is read here.
        String message = context.getString(R.string.fb, reminder.getChannel().getName());

        // Auto-cancel removes the notification when tapped, and DEFAULT_ALL turns on the default
        // sound, vibration and lights.
        Notification notification = new NotificationCompat.Builder(context)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setSmallIcon(R.drawable.f7)
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setLargeIcon(iconBitmap)
                .setTicker(ticker)
                .setAutoCancel(true)
                .build();

        postNotification(context, notification);
    }
}
