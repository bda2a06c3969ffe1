package tools.social.messengerapps.LanChat.network.udp;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tools.social.messengerapps.LanChat.utils.IpHelper;
import tools.social.messengerapps.LanChat.utils.PreferencesHelper;

/**
 * Sends the UDP packets of the chat off the main thread. A packet is its word, a line break and
 * this device's user name; UdpServer handles the words.
 */
public class UdpClient {

    private static final String TAG = "UdpClient";

    private static UdpClient client;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private UdpClient() {
    }

    public static synchronized UdpClient getClient() {
        if (client == null) {
            client = new UdpClient();
        }
        return client;
    }

    /**
     * Sends to every device on the network, through the network's broadcast address.
     */
    public void sendBroadcast(String text) {
        send(null, text);
    }

    public void sendPacket(String ip, String text) {
        send(ip, text);
    }

    private void send(final String ip, final String text) {
        String userName = PreferencesHelper.getUserName();
        // After a logout the name is already cleared; receivers then keep the name they know.
        final byte[] data = (text + "\n" + (userName == null ? "" : userName))
                .getBytes(StandardCharsets.UTF_8);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    socket.setBroadcast(true);
                    String address = ip == null ? IpHelper.getBroadcastAddress() : ip;
                    socket.send(new DatagramPacket(data, data.length,
                            InetAddress.getByName(address), UdpServer.PORT));
                } catch (Exception e) {
                    Log.e(TAG, "cannot send " + text, e);
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                }
            }
        });
    }
}
