package tools.social.messengerapps.LanChat.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import tools.social.messengerapps.App;

/**
 * This device's addresses on its Wi-Fi network.
 */
public class IpHelper {

    /**
     * @return this device's IPv4 address on its Wi-Fi network, e.g. "192.168.1.5"
     */
    public static String getIpAddress() {
        return toText(getWifiManager().getConnectionInfo().getIpAddress());
    }

    /**
     * @return the broadcast address of the Wi-Fi network, from the address and its netmask
     */
    public static String getBroadcastAddress() {
        DhcpInfo info = getWifiManager().getDhcpInfo();
        return toText(info.ipAddress & info.netmask | ~info.netmask);
    }

    private static WifiManager getWifiManager() {
        return (WifiManager) App.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Android keeps an IPv4 address in an int with its first byte lowest.
     */
    private static String toText(int address) {
        return (address & 0xff) + "." + (address >> 8 & 0xff) + "."
                + (address >> 16 & 0xff) + "." + (address >>> 24);
    }
}
