/*
 * Broadcast receiver that checks NetworkState.isError on each broadcast and posts a
 * NetworkStateEvent on the default EventBus only when the error state differs from the last one it
 * saw.
 */
package tools.social.messengerapps.LanChat.braodcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import tools.social.messengerapps.LanChat.events.NetworkStateEvent;
import tools.social.messengerapps.LanChat.utils.NetworkState;
import tools.social.messengerapps.R;

/**
 * @Description: 广播接收者(监听网络)
 */

public class NetworkStateReceiver extends BroadcastReceiver {
    /**
     * Holds the last reported error state. true means the network was in error.
     */
    private boolean networkError = false;


    @Override
    public void onReceive(Context context, Intent intent) {
        Boolean error = NetworkState.isError();
        //状态没有变化，不发送事件
        if (networkError == error) {
            // The state starts false, so a broadcast while the network is fine posts nothing;
            // false to true posts the event carrying the error message, and true to false posts
            // the no-argument event.
            return;
        }
        NetworkStateEvent event;
        if (error) {
            //网络异常
            event = new NetworkStateEvent(context.getString(R.string.network_error));
        } else {
            event = new NetworkStateEvent();
        }
        networkError = error;
        EventBus.getDefault().post(event);
    }
}
