package tools.social.messengerapps.LanChat.network.tcp;

import android.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import tools.social.messengerapps.LanChat.data.beans.MessageBean;
import tools.social.messengerapps.LanChat.utils.DateUtils;
import tools.social.messengerapps.LanChat.utils.IpHelper;

/**
 * Receives text messages: a client sends the UTF-8 text and ends its output; the server answers
 * with one byte and posts the message. It listens on this device's own address.
 */
public class TcpServer {

    private static final String TAG = "TcpServer";

    public static final int PORT = 20911;
    static final int TIMEOUT = 10000;

    private static volatile boolean run;

    private ServerSocket serverSocket;

    /**
     * Does nothing while the server runs.
     */
    public synchronized void start() {
        if (serverSocket != null) {
            return;
        }
        serverSocket = open(PORT);
        if (serverSocket == null) {
            return;
        }
        run = true;
        final ServerSocket current = serverSocket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Socket socket;
                    try {
                        socket = current.accept();
                    } catch (IOException e) {
                        // closed by stop
                        return;
                    }
                    receive(socket);
                }
            }
        }, TAG).start();
    }

    public synchronized void stop() {
        run = false;
        if (serverSocket != null) {
            close(serverSocket);
            serverSocket = null;
        }
    }

    public static boolean isRun() {
        return run;
    }

    private void receive(Socket socket) {
        String fromIp = socket.getInetAddress().getHostAddress();
        try {
            socket.setSoTimeout(TIMEOUT);
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                text.write(buffer, 0, read);
            }
            socket.getOutputStream().write(1);
            EventBus.getDefault().post(new MessageBean(fromIp, IpHelper.getIpAddress(),
                    text.toString("UTF-8"), DateUtils.getDate(),
                    MessageBean.STATE_PENDING, MessageBean.TYPE_TEXT));
        } catch (IOException e) {
            Log.e(TAG, "cannot receive from " + fromIp, e);
        } finally {
            close(socket);
        }
    }

    /**
     * @return a listener on this device's address and the port, or null when it cannot bind
     */
    static ServerSocket open(int port) {
        ServerSocket serverSocket = null;
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(IpHelper.getIpAddress(), port));
            return serverSocket;
        } catch (IOException e) {
            Log.e(TAG, "cannot listen on " + port, e);
            close(serverSocket);
            return null;
        }
    }

    static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "close", e);
        }
    }
}
