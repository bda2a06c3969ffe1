package tools.social.messengerapps.LanChat;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import tools.social.messengerapps.LanChat.data.DbOpenHelper;
import tools.social.messengerapps.LanChat.network.tcp.FileServer;
import tools.social.messengerapps.LanChat.network.tcp.TcpServer;
import tools.social.messengerapps.LanChat.network.udp.UdpServer;

/**
 * A second device at 127.0.0.2 speaking the chat protocol with plain sockets. Packets are
 * "word\nuserName"; it answers "online" with "online answer", "ask friend" with
 * "friend answer yes" / "friend answer no" ({@link #friend}), and, as the app does, "accept friend"
 * with "friend answer yes" and "not friend" with "friend answer no". Call {@link #useLoopbackWifi()}
 * first so the app is at 127.0.0.1.
 */
public class TestPeer implements AutoCloseable {

    public static final String IP = "127.0.0.2";
    public static final String APP_IP = "127.0.0.1";
    /**
     * Milliseconds, used as the queue poll wait, the connect timeout and the socket read timeout.
     */
    private static final int WAIT = 5000;

    /**
     * send reads it each time, so changing it changes the name later packets carry; volatile
     * because tests write it and the socket threads read it.
     */
    public volatile String name;
    /**
     * The UDP thread sets it on "accept friend" and "not friend" and reads it on "ask friend".
     */
    public volatile boolean friend;
    /** Packets got, texts got, and files got as "name\ncontent". */
    public final BlockingQueue<String> packets = new LinkedBlockingQueue<>();
    public final BlockingQueue<String> texts = new LinkedBlockingQueue<>();
    public final BlockingQueue<String> files = new LinkedBlockingQueue<>();

    /**
     * Gets packets addressed to the peer and sends all of the peer's packets, broadcasts included.
     */
    private final DatagramSocket unicast = udp(IP);
    /**
     * Bound to the broadcast address, it gets the app's broadcasts and the peer's own, which
     * receive skips.
     */
    private final DatagramSocket broadcast = udp("127.255.255.255");
    private final ServerSocket textServer = tcp(TcpServer.PORT);
    private final ServerSocket fileServer = tcp(FileServer.PORT);

    /**
     * Each test starts as a new process would: a new database, and a new EventBus, since the old
     * one's main-thread poster stays stuck on a message that ended unrun with the former test.
     */
    public static void freshProcess() throws Exception {
        // Both are private static fields, so reflection clears them; EventBus.getDefault builds a
        // new instance when its field is null.
        for (Field field : new Field[]{DbOpenHelper.class.getDeclaredField("helper"),
                EventBus.class.getDeclaredField("defaultInstance")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** The app's Wi-Fi: 127.0.0.1 with mask 255.0.0.0, so its broadcast is 127.255.255.255. */
    public static void useLoopbackWifi() throws IOException {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(APP_IP));
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo stores each address with its first octet in the lowest byte, which is why 127
        // (0x7f) sits at the right.
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0x000000ff;
        shadowOf(wifi).setDhcpInfo(dhcp);
    }

    public TestPeer(String name) throws IOException {
        this.name = name;
        unicast.setBroadcast(true);
        // The field initialisers have already bound every socket before these threads start.
        thread(() -> receive(unicast));
        thread(() -> receive(broadcast));
        thread(() -> serve(textServer, texts));
        thread(() -> serve(fileServer, files));
    }

    public void send(String ip, String word) throws IOException {
        // A packet is the protocol word, a newline, then the sender's name, in UTF-8; for example
        // "online\nPeer".
        byte[] data = (word + "\n" + name).getBytes(StandardCharsets.UTF_8);
        unicast.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), UdpServer.PORT));
    }

    public void broadcast(String word) throws IOException {
        send("127.255.255.255", word);
    }

    /** @return whether the app confirmed the text */
    public boolean sendText(String ip, String text) throws IOException {
        try (Socket socket = connect(ip, TcpServer.PORT)) {
            socket.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
            // Shutting the output gives the app end of stream, which marks the end of the text;
            // the socket stays open for the answer.
            socket.shutdownOutput();
            // A closed stream reads as -1, and any value other than 1 counts as unconfirmed; if no
            // answer comes, the read throws after 5 s.
            return socket.getInputStream().read() == 1;
        }
    }

    /** @return whether the app confirmed the file */
    public boolean sendFile(String ip, String fileName, byte[] content) throws IOException {
        try (Socket socket = connect(ip, FileServer.PORT)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // The same layout serve reads: the name as length-prefixed modified UTF-8, an 8-byte
            // length, then the bytes.
            out.writeUTF(fileName);
            out.writeLong(content.length);
            out.write(content);
            out.flush();
            return socket.getInputStream().read() == 1;
        }
    }

    /** @return the queue's next item, or null after 5 s */
    public static String next(BlockingQueue<String> queue) throws InterruptedException {
        // Returns null instead of blocking, so a missing packet fails an assertion rather than
        // hanging the test.
        return queue.poll(WAIT, TimeUnit.MILLISECONDS);
    }

    @Override
    public void close() throws IOException {
        unicast.close();
        broadcast.close();
        textServer.close();
        fileServer.close();
    }

    private void receive(DatagramSocket socket) {
        byte[] buffer = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        try {
            while (true) {
                // receive shortens the packet's length to the size of the datagram it got, so the
                // length is reset each round or a longer later packet would be cut.
                packet.setLength(buffer.length);
                socket.receive(packet);
                String from = packet.getAddress().getHostAddress();
                String text = new String(buffer, 0, packet.getLength(), StandardCharsets.UTF_8);
                // The peer's own broadcasts come back through the broadcast socket; they get no
                // answer and are not queued.
                if (from.equals(IP)) {
                    continue;
                } else if (text.startsWith("online\n")) {
                    // The answer goes to the sender's address on UdpServer.PORT.
                    send(from, "online answer");
                } else if (text.startsWith("ask friend\n")) {
                    send(from, friend ? "friend answer yes" : "friend answer no");
                } else if (text.startsWith("accept friend\n") || text.startsWith("not friend\n")) {
                    // The flag follows the app's last acceptance or refusal, so later "ask friend"
                    // answers match it.
                    friend = text.startsWith("accept");
                    send(from, friend ? "friend answer yes" : "friend answer no");
                }
                // The whole packet text, name line included, is queued after any answer has been
                // sent.
                packets.add(text);
            }
        } catch (IOException closed) {
            // closed
        }
    }

    private void serve(ServerSocket server, BlockingQueue<String> queue) {
        // Handles one connection at a time until close shuts the server.
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                // A sender that stops in the middle of a transfer makes the read throw after 5 s
                // instead of holding the thread.
                socket.setSoTimeout(WAIT);
                DataInputStream in = new DataInputStream(socket.getInputStream());
                String got;
                // The queue passed in picks the format: files use sendFile's layout, and texts are
                // read to end of stream.
                if (queue == files) {
                    String fileName = in.readUTF();
                    byte[] content = new byte[(int) in.readLong()];
                    in.readFully(content);
                    got = fileName + "\n" + new String(content, StandardCharsets.UTF_8);
                } else {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    for (int b; (b = in.read()) != -1; ) {
                        out.write(b);
                    }
                    got = out.toString("UTF-8");
                }
                // The single byte 1 is the confirmation; it is written before the item is queued.
                socket.getOutputStream().write(1);
                queue.add(got);
            } catch (IOException e) {
                // closed, or a broken transfer
            }
        }
    }

    private static DatagramSocket udp(String address) {
        try {
            DatagramSocket socket = new DatagramSocket(null);
            // Set before bind, so binding succeeds while other sockets hold UdpServer.PORT.
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(address, UdpServer.PORT));
            return socket;
        } catch (IOException e) {
            // A bind failure surfaces from the constructor as an unchecked exception.
            throw new IllegalStateException(e);
        }
    }

    private static ServerSocket tcp(int port) {
        try {
            ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(IP, port));
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Socket connect(String ip, int port) throws IOException {
        Socket socket = new Socket();
        socket.bind(new InetSocketAddress(IP, 0));
        socket.connect(new InetSocketAddress(ip, port), WAIT);
        socket.setSoTimeout(WAIT);
        return socket;
    }

    private static void thread(Runnable runnable) {
        Thread thread = new Thread(runnable, "TestPeer");
        // Daemon threads, so threads still blocked in accept or receive do not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }
}
