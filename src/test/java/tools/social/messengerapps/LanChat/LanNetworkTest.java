package tools.social.messengerapps.LanChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static tools.social.messengerapps.LanChat.TestPeer.APP_IP;
import static tools.social.messengerapps.LanChat.TestPeer.IP;
import static tools.social.messengerapps.LanChat.TestPeer.next;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import tools.social.messengerapps.LanChat.activity.MainActivity;
import tools.social.messengerapps.LanChat.callback.OnSendListener;
import tools.social.messengerapps.LanChat.data.FileManager;
import tools.social.messengerapps.LanChat.data.FriendManager;
import tools.social.messengerapps.LanChat.data.FriendRequestManager;
import tools.social.messengerapps.LanChat.data.MessageManager;
import tools.social.messengerapps.LanChat.data.OnlineStateManager;
import tools.social.messengerapps.LanChat.data.beans.Device;
import tools.social.messengerapps.LanChat.data.beans.FileBean;
import tools.social.messengerapps.LanChat.data.beans.MessageBean;
import tools.social.messengerapps.LanChat.events.DeviceEvent;
import tools.social.messengerapps.LanChat.events.FileProgressEvent;
import tools.social.messengerapps.LanChat.events.FragmentEvent;
import tools.social.messengerapps.LanChat.events.FriendRequestEvent;
import tools.social.messengerapps.LanChat.events.LogStateEvent;
import tools.social.messengerapps.LanChat.network.tcp.FileClient;
import tools.social.messengerapps.LanChat.network.tcp.TcpClient;
import tools.social.messengerapps.LanChat.network.udp.UdpClient;
import tools.social.messengerapps.LanChat.utils.PreferencesHelper;
import tools.social.messengerapps.R;

/** The chat's network layer against a peer at 127.0.0.2, with the app at 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LanNetworkTest {

    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> results = new LinkedBlockingQueue<>();
    private final OnSendListener listener = new OnSendListener() {
        public void onSend() {
            results.add("sent");
        }

        public void onError() {
            results.add("error");
        }
    };
    private volatile boolean ownPacketSeen;
    private ActivityController<MainActivity> controller;
    private TestPeer peer;

    @Subscribe
    public void onEvent(Object event) {
        if (event instanceof DeviceEvent && APP_IP.equals(((DeviceEvent) event).getIpAddress())) {
            ownPacketSeen = true;
        }
        events.add(event);
    }

    @Before
    public void setUp() throws IOException {
        TestPeer.useLoopbackWifi();
        PreferencesHelper.setLogin(true);
        PreferencesHelper.setUserName("Me");
        peer = new TestPeer("Peer");
        EventBus.getDefault().register(this);
        // logged in: onStart starts the three servers
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() throws IOException {
        EventBus.getDefault().unregister(this);
        controller.destroy();
        peer.close();
    }

    @Test
    public void udpPacketsBothWays() throws Exception {
        UdpClient.getClient().sendBroadcast("online");
        assertEquals("online\nMe", next(peer.packets));
        // the peer's answer lists it
        DeviceEvent device = await(DeviceEvent.class, e -> e.getIpAddress().equals(IP));
        assertTrue(device.isOnline());
        assertEquals("Peer", device.getUserName());
        assertTrue(OnlineStateManager.getInstance().getState(IP));
        peer.broadcast("online");
        assertEquals("online answer\nMe", next(peer.packets));

        peer.send(APP_IP, "request friend");
        assertTrue(await(FriendRequestEvent.class, e -> true).isRequest());
        for (tools.social.messengerapps.LanChat.data.beans.FriendRequestBean b : FriendRequestManager.getInstance().getRequestList()) System.out.println("REQ " + b.getDevice().getIpAddress() + " " + b.getResult() + " " + b.getDate());
        assertEquals(1, FriendRequestManager.getInstance().getPendingRequestCount());
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment
                .getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        UdpClient.getClient().sendPacket(IP, "accept friend");
        assertEquals("accept friend\nMe", next(peer.packets));
        peer.send(APP_IP, "deny friend");
        FriendRequestEvent reply = await(FriendRequestEvent.class, e -> true);
        assertFalse(reply.isAccept() || reply.isRequest());
        peer.send(APP_IP, "accept friend");
        assertTrue(await(FriendRequestEvent.class, e -> true).isAccept());
        assertTrue(FriendManager.getInstance().isFriend(IP));

        peer.name = "Peer 2";
        peer.send(APP_IP, "change");
        assertEquals("Peer 2", await(DeviceEvent.class, e -> true).getUserName());
        assertEquals("Peer 2", FriendManager.getInstance().getUserName(IP));

        peer.friend = true;
        UdpClient.getClient().sendPacket(IP, "ask friend");
        assertEquals("ask friend\nMe", next(peer.packets));
        assertTrue(await(DeviceEvent.class, e -> true).isFriend());
        peer.send(APP_IP, "ask friend");
        assertEquals("friend answer yes\nMe", next(peer.packets));

        peer.send(APP_IP, "not friend");
        DeviceEvent dropped = await(DeviceEvent.class, e -> true);
        assertTrue(dropped.isOnline() && !dropped.isFriend());
        assertFalse(FriendManager.getInstance().isFriend(IP));
        peer.send(APP_IP, "ask friend");
        assertEquals("friend answer no\nMe", next(peer.packets));

        peer.send(APP_IP, "offline");
        assertFalse(await(DeviceEvent.class, e -> true).isOnline());
        assertFalse(OnlineStateManager.getInstance().getState(IP));
        assertFalse(ownPacketSeen);

        // log out: "offline" goes out, then the servers close
        EventBus.getDefault().post(new LogStateEvent(null, false));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("offline\n", next(peer.packets));
        try {
            peer.sendText(APP_IP, "anyone?");
            fail("text server still open");
        } catch (IOException expected) {
            // refused
        }
    }

    @Test
    public void textBothWays() throws Exception {
        TcpClient.getInstance().sendMessage(IP, "hi peer", listener);
        assertEquals("sent", results.poll(5, TimeUnit.SECONDS));
        assertEquals("hi peer", next(peer.texts));

        assertTrue(peer.sendText(APP_IP, "hi app"));
        MessageBean message = await(MessageBean.class, m -> true);
        assertEquals(IP, message.getFromIpAddress());
        assertEquals("hi app", message.getMessage());
        // MainActivity stores it, unread
        List<MessageBean> stored = MessageManager.getInstance().getMessageList(IP);
        assertEquals(1, stored.size());
        assertEquals(MessageBean.STATE_PENDING, stored.get(0).getState());
    }

    @Test
    public void filesBothWays() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("from app".getBytes(StandardCharsets.UTF_8));
        }
        FileClient.getInstance().sendFileInfo(IP, file, listener);
        assertEquals("sent", results.poll(5, TimeUnit.SECONDS));
        assertEquals("note.txt\nfrom app", next(peer.files));
        MessageBean sent = await(MessageBean.class, m -> true);
        assertEquals(MessageBean.TYPE_FILE, sent.getType());
        assertEquals(100, await(FileProgressEvent.class, e -> e.getProgress() == 100).getProgress());
        long id = Long.parseLong(sent.getMessage());
        assertEquals(FileBean.STATE_SUCCESS, FileManager.getInstance().getFileBean(id).getState());
        assertEquals(1, MessageManager.getInstance().getMessageList(IP).size());

        byte[] content = new byte[200_000];
        content[content.length - 1] = 7;
        // a path in the name stays out: the file lands in the app's folder
        assertTrue(peer.sendFile(APP_IP, "../photo.bin", content));
        MessageBean received = await(MessageBean.class, m -> true);
        assertEquals(IP, received.getFromIpAddress());
        int last = 0;
        while (last != 100) {
            int progress = await(FileProgressEvent.class, e -> e.getFromIpAddress().equals(IP))
                    .getProgress();
            assertTrue(progress > last);
            last = progress;
        }
        File saved = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.bin");
        assertTrue(java.util.Arrays.equals(content, Files.readAllBytes(saved.toPath())));
        id = Long.parseLong(received.getMessage());
        assertEquals(FileBean.STATE_SUCCESS, FileManager.getInstance().getFileBean(id).getState());
        assertEquals(2, MessageManager.getInstance().getMessageList(IP).size());
    }

    @Test
    public void sendToNobodyShowsOffline() throws Exception {
        String nobody = "127.0.0.3";
        FriendManager.getInstance().saveFriend(new Device("Ghost", nobody));
        EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_CHAT, new Device("Ghost", nobody)));
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.input_text_et)).setText("hello?");
        activity.findViewById(R.id.send_button).performClick();
        String offline = activity.getString(R.string.toast_offline);
        for (int i = 0; i < 250 && !offline.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        assertFalse(OnlineStateManager.getInstance().getState(nobody));
    }

    /** Waits up to 5 s for the next posted event of the type that matches, running the main looper. */
    private <T> T await(Class<T> type, Predicate<T> match) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object event = events.poll(20, TimeUnit.MILLISECONDS);
            if (type.isInstance(event) && match.test(type.cast(event))) {
                shadowOf(Looper.getMainLooper()).idle();
                return type.cast(event);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
