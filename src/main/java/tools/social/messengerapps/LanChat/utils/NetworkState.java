/*
 * Reads the active network from ConnectivityManager on every call and reduces it either to a
 * connected flag or to a small state code. Nothing is cached, so each call reflects the connection
 * at that moment.
 */
package tools.social.messengerapps.LanChat.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import tools.social.messengerapps.App;

/**
 * The current connection, read from ConnectivityManager.
 */
public class NetworkState {

    /**
     * These constants are private, so outside code sees only the raw ints 0, 1 and 2.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_WIFI = 1;
    private static final int STATE_MOBILE = 2;

    private static NetworkInfo getActiveInfo() {
        ConnectivityManager manager = (ConnectivityManager) App.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager.getActiveNetworkInfo();
    }

    /**
     * @return true when there is no connected network
     */
    public static boolean isError() {
        NetworkInfo info = getActiveInfo();
        return info == null || !info.isConnected();
    }

    /**
     * @return 1 on Wi-Fi, 2 on mobile data, 0 otherwise
     */
    public static int getCurrentState() {
        NetworkInfo info = getActiveInfo();
        if (info == null || !info.isConnected()) {
            return STATE_NONE;
        }
        // Any other connected type, such as Ethernet, also maps to STATE_NONE, so 0 alone does not
        // mean offline; isError tells those cases apart.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return STATE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return STATE_MOBILE;
            default:
                return STATE_NONE;
        }
    }
}
