/*
 * Posts the LAN chat friend-request notification through a lazily created singleton that holds no
 * state of its own. Each call makes sure the notification channel exists on Android O and later,
 * builds a pending intent that reopens MainActivity, and posts under a fixed id. cancelAll clears
 * every notification this app has posted, not only the friend request.
 */
package tools.social.messengerapps.LanChat.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import tools.social.messengerapps.App;
import tools.social.messengerapps.LanChat.activity.MainActivity;
import tools.social.messengerapps.LanChat.data.beans.Device;
import tools.social.messengerapps.R;

/**
 * Notifications of the LAN chat. A tap on the friend-request notification opens the chat
 * activity with extra "extra" = "request friend", which shows the request list.
 */
public class NotificationHelper {

    private static final String CHANNEL_ID = "lan_chat";
    private static final int ID_FRIEND_REQUEST = 2;

    private static NotificationHelper helper;

    private NotificationHelper() {
    }

    /**
     * Created on first call; the instance has no fields, so all notification state lives in the
     * system NotificationManager.
     */
    public static NotificationHelper get() {
        if (helper == null) {
            helper = new NotificationHelper();
        }
        return helper;
    }

    /**
     * Shows that the given device asks to be a friend.
     */
    public void showFriendRequest(Device device) {
        Context context = App.getContext();
        NotificationManager manager = getManager();
        // Channels exist only from API 26; creating one again with the same id keeps a single
        // channel and only updates its name, so repeating this on each notification is fine.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notification_channel_lan_chat),
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra", "request friend");
        // SINGLE_TOP lets a MainActivity already on top receive the intent in onNewIntent instead
        // of a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.title_friend_request_list))
                .setContentText(context.getString(R.string.format_friend_receive, device.getUserName()))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // With the fixed id, a second request replaces the first notification rather than adding
        // another one.
        manager.notify(ID_FRIEND_REQUEST, builder.build());
    }

    public void cancelAll() {
        getManager().cancelAll();
    }

    private NotificationManager getManager() {
        return (NotificationManager) App.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
