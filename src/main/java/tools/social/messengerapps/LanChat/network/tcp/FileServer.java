package tools.social.messengerapps.LanChat.network.tcp;

import org.greenrobot.eventbus.EventBus;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import tools.social.messengerapps.App;
import tools.social.messengerapps.LanChat.data.FileManager;
import tools.social.messengerapps.LanChat.data.beans.FileBean;
import tools.social.messengerapps.LanChat.data.beans.MessageBean;
import tools.social.messengerapps.LanChat.events.FileProgressEvent;
import tools.social.messengerapps.LanChat.utils.DateUtils;
import tools.social.messengerapps.LanChat.utils.IpHelper;

/**
 * Receives files: a client sends the name (writeUTF), the size (writeLong) and the bytes; the
 * server answers with one byte once the file is written. Each file arrives on its own thread
 * and is saved in the app's external files folder.
 */
public class FileServer {

    private static final String TAG = "FileServer";

    public static final int PORT = 20912;

    private ServerSocket serverSocket;

    /**
     * Does nothing while the server runs.
     */
    public synchronized void start() {
        if (serverSocket != null) {
            return;
        }
        serverSocket = TcpServer.open(PORT);
        if (serverSocket == null) {
            return;
        }
        final ServerSocket current = serverSocket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    final Socket socket;
                    try {
                        socket = current.accept();
                    } catch (IOException e) {
                        // closed by stop
                        return;
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            receive(socket);
                        }
                    }, TAG).start();
                }
            }
        }, TAG).start();
    }

    public synchronized void stop() {
        if (serverSocket != null) {
            TcpServer.close(serverSocket);
            serverSocket = null;
        }
    }

    public synchronized boolean isRun() {
        return serverSocket != null;
    }

    private void receive(Socket socket) {
        String fromIp = socket.getInetAddress().getHostAddress();
        String myIp = IpHelper.getIpAddress();
        FileBean bean = null;
        try {
            socket.setSoTimeout(TcpServer.TIMEOUT);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            String name = in.readUTF();
            long size = in.readLong();
            File file = new File(App.getContext().getExternalFilesDir(null), name);
            String date = DateUtils.getDate();
            bean = new FileBean(file, size, FileBean.STATE_TRANSFERRING, date);
            long id = FileManager.getInstance().saveFileBean(bean);
            // MainActivity saves the message.
            EventBus.getDefault().post(new MessageBean(fromIp, myIp, String.valueOf(id), date,
                    MessageBean.STATE_PENDING, MessageBean.TYPE_FILE));
            OutputStream out = new FileOutputStream(file);
            try {
                copy(in, out, bean, fromIp, myIp);
            } finally {
                out.close();
            }
            socket.getOutputStream().write(1);
            finish(bean, fromIp, myIp, FileBean.STATE_SUCCESS, 100);
        } catch (IOException e) {
            if (bean != null) {
                finish(bean, fromIp, myIp, FileBean.STATE_FAILED, -1);
            }
        } finally {
            TcpServer.close(socket);
        }
    }

    /**
     * Copies the bean's size in bytes, posting each new whole percent below 100.
     */
    static void copy(InputStream in, OutputStream out, FileBean bean, String fromIp, String toIp)
            throws IOException {
        long size = bean.getFileSize();
        byte[] buffer = new byte[8192];
        long done = 0;
        int progress = 0;
        while (done < size) {
            int read = in.read(buffer, 0, (int) Math.min(buffer.length, size - done));
            if (read == -1) {
                throw new EOFException("file ended at " + done + " of " + size);
            }
            out.write(buffer, 0, read);
            done += read;
            int percent = (int) (done * 100 / size);
            if (percent > progress && percent < 100) {
                progress = percent;
                EventBus.getDefault().post(new FileProgressEvent(fromIp, toIp, bean, percent));
            }
        }
        out.flush();
    }

    /**
     * Stores the final state and posts the last progress: 100 for success, -1 for failure.
     */
    static void finish(FileBean bean, String fromIp, String toIp, int state, int progress) {
        bean.setState(state);
        FileManager.getInstance().updateState(bean);
        EventBus.getDefault().post(new FileProgressEvent(fromIp, toIp, bean, progress));
    }
}
