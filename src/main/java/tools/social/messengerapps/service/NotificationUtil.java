/*
 * Puts the service in the foreground. It builds an ongoing notification and passes it to
 * startForeground under id 1. On O and later it first creates or updates a silent,
 * minimum-importance channel with id "10001". Tapping the notification opens LoadScreenActivity in
 * a fresh task. The title and text differ by API level.
 */
package tools.social.messengerapps.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import tools.social.messengerapps.R;
import tools.social.messengerapps.activity.LoadScreenActivity;

public class NotificationUtil {
    /**
     * On O and later, a service started with startForegroundService must call startForeground
     * promptly, so this runs at the start of onStartCommand.
     */
    static void createNotification(Service service) {
        Intent i = new Intent(service, LoadScreenActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any existing PendingIntent and replaces
        // its extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);

        Object managerObj = service.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a notification manager nothing is posted and startForeground is not called.
        if (managerObj != null) {
            NotificationManager manager = (NotificationManager) managerObj;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                /* Create or update. */
                NotificationChannel channel = new NotificationChannel("10001",
                        service.getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_MIN);
                channel.setSound(null, null);
                channel.setShowBadge(false);
                channel.setLightColor(ContextCompat.getColor(service, R.color.colorPrimary));
                manager.createNotificationChannel(channel);
            }

            // The id must match the channel created above, or on O and later the notification has
            // no channel to post to.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(service.getApplicationContext(), "10001");
            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(false)
                    .setOngoing(true)
                    .setChannelId("10001")
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentIntent(pendingIntent);
            // On O and later only a title is set; older versions get the fixed text as content and
            // the app name as title.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.setContentTitle("Your all in one Messenger app");
            } else {
                builder.setContentText("Your all in one Messenger app");
                builder.setContentTitle(service.getString(R.string.app_name));
            }
            // Reusing id 1 on each start updates the same notification rather than adding another.
            service.startForeground(1, builder.build());
        }
    }
}
