package tools.social.messengerapps.LanChat.network.tcp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tools.social.messengerapps.LanChat.callback.OnSendListener;

/**
 * Sends text messages to a peer's TcpServer off the main thread.
 */
public class TcpClient {

    private static TcpClient client;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private TcpClient() {
    }

    public static synchronized TcpClient getInstance() {
        if (client == null) {
            client = new TcpClient();
        }
        return client;
    }

    /**
     * Calls onSend once the peer has confirmed the text, onError when it cannot be delivered; both
     * on the sending thread.
     */
    public void sendMessage(final String ip, final String text, final OnSendListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Socket socket = new Socket();
                boolean sent;
                try {
                    socket.connect(new InetSocketAddress(ip, TcpServer.PORT), TcpServer.TIMEOUT);
                    socket.setSoTimeout(TcpServer.TIMEOUT);
                    socket.getOutputStream().write(text.getBytes(StandardCharsets.UTF_8));
                    socket.shutdownOutput();
                    sent = socket.getInputStream().read() == 1;
                } catch (IOException e) {
                    sent = false;
                } finally {
                    TcpServer.close(socket);
                }
                if (sent) {
                    listener.onSend();
                } else {
                    listener.onError();
                }
            }
        });
    }
}
