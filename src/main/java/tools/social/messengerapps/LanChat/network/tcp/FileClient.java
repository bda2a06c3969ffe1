package tools.social.messengerapps.LanChat.network.tcp;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tools.social.messengerapps.LanChat.callback.OnSendListener;
import tools.social.messengerapps.LanChat.data.FileManager;
import tools.social.messengerapps.LanChat.data.MessageManager;
import tools.social.messengerapps.LanChat.data.beans.FileBean;
import tools.social.messengerapps.LanChat.data.beans.MessageBean;
import tools.social.messengerapps.LanChat.utils.DateUtils;
import tools.social.messengerapps.LanChat.utils.IpHelper;

/**
 * Sends files to a peer's FileServer off the main thread, one after another.
 */
public class FileClient {

    private static FileClient client;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private FileClient() {
    }

    public static synchronized FileClient getInstance() {
        if (client == null) {
            client = new FileClient();
        }
        return client;
    }

    /**
     * Once the peer accepts the connection, the file and its message are stored and posted, then
     * progress events follow. onSend / onError are called on the sending thread.
     */
    public void sendFileInfo(final String ip, final File file, final OnSendListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (send(ip, file)) {
                    listener.onSend();
                } else {
                    listener.onError();
                }
            }
        });
    }

    private boolean send(String ip, File file) {
        String myIp = IpHelper.getIpAddress();
        Socket socket = new Socket();
        FileBean bean = null;
        try {
            socket.connect(new InetSocketAddress(ip, FileServer.PORT), TcpServer.TIMEOUT);
            socket.setSoTimeout(TcpServer.TIMEOUT);
            String date = DateUtils.getDate();
            bean = new FileBean(file, file.length(), FileBean.STATE_TRANSFERRING, date);
            long id = FileManager.getInstance().saveFileBean(bean);
            // MainActivity does not save messages from this device, so it is saved here.
            MessageBean message = new MessageBean(myIp, ip, String.valueOf(id), date,
                    MessageBean.STATE_READ, MessageBean.TYPE_FILE);
            MessageManager.getInstance().saveMessage(message);
            EventBus.getDefault().post(message);

            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            out.writeUTF(file.getName());
            out.writeLong(bean.getFileSize());
            InputStream in = new FileInputStream(file);
            try {
                FileServer.copy(in, out, bean, myIp, ip);
            } finally {
                in.close();
            }
            if (socket.getInputStream().read() != 1) {
                throw new IOException("the peer did not confirm the file");
            }
            FileServer.finish(bean, myIp, ip, FileBean.STATE_SUCCESS, 100);
            return true;
        } catch (IOException e) {
            if (bean != null) {
                FileServer.finish(bean, myIp, ip, FileBean.STATE_FAILED, -1);
            }
            return false;
        } finally {
            TcpServer.close(socket);
        }
    }
}
