package tools.social.messengerapps.LanChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tools.social.messengerapps.LanChat.TestPeer.APP_IP;
import static tools.social.messengerapps.LanChat.TestPeer.IP;
import static tools.social.messengerapps.LanChat.TestPeer.next;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import tools.social.messengerapps.LanChat.activity.MainActivity;
import tools.social.messengerapps.LanChat.data.FriendManager;
import tools.social.messengerapps.LanChat.data.MessageManager;
import tools.social.messengerapps.LanChat.data.beans.Device;
import tools.social.messengerapps.LanChat.events.DeviceEvent;
import tools.social.messengerapps.LanChat.events.FragmentEvent;
import tools.social.messengerapps.LanChat.events.FriendRequestEvent;
import tools.social.messengerapps.LanChat.network.tcp.TcpServer;
import tools.social.messengerapps.LanChat.utils.PreferencesHelper;
import tools.social.messengerapps.R;

/** Packets and a failed send between the logged-in app (127.0.0.1) and a peer (127.0.0.2). */
@RunWith(RobolectricTestRunner.class)
public class LanNetworkTest {

    /**
     * Filled from whichever thread posts, because the subscriber below uses EventBus's default
     * posting mode; await takes from it on the test thread.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();
    /**
     * Volatile because the posting thread writes it and the test thread reads it.
     */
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
    public void setUp() throws Exception {
        // Must run before register and buildActivity, so that both use the new EventBus and the
        // new database.
        TestPeer.freshProcess();
        TestPeer.useLoopbackWifi();
        // The name set here is the "Me" that ends every packet the app sends.
        PreferencesHelper.setLogin(true);
        PreferencesHelper.setUserName("Me");
        peer = new TestPeer("Peer");
        EventBus.getDefault().register(this);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        controller.destroy();
        // Closing the peer's sockets ends its receive and serve threads and frees its addresses
        // for the next test's peer.
        peer.close();
    }

    @Test
    public void packetsBothWays() throws Exception {
        // the start's broadcast reaches the peer; the peer's "online" is answered
        assertEquals("online\nMe", next(peer.packets));
        // When this broadcast loops back to the peer's own broadcast socket, the peer skips it, so
        // the next queued packet is the app's answer.
        peer.broadcast("online");
        assertEquals("online answer\nMe", next(peer.packets));

        peer.send(APP_IP, "accept friend");
        // await drops every event it passes over, so each call consumes the queue up to its match;
        // the predicate e -> true takes the first event of the type.
        assertTrue(await(FriendRequestEvent.class, e -> true).isAccept());
        assertTrue(FriendManager.getInstance().isFriend(IP));
        // the accepting peer is listed as an online friend and told so
        assertTrue(await(DeviceEvent.class, e -> true).isFriend());
        assertEquals("friend answer yes\nMe", next(peer.packets));
        // send reads name each time, so the "change" packet carries the new name.
        peer.name = "Peer 2";
        peer.send(APP_IP, "change");
        assertEquals("Peer 2", await(DeviceEvent.class, e -> true).getUserName());
        assertEquals("Peer 2", FriendManager.getInstance().getUserName(IP));
        // The app still counts the peer as a friend, so it answers yes.
        peer.send(APP_IP, "ask friend");
        assertEquals("friend answer yes\nMe", next(peer.packets));

        // The peer ends the friendship; the app posts a DeviceEvent with the friend flag off and
        // answers no from then on.
        peer.send(APP_IP, "not friend");
        assertFalse(await(DeviceEvent.class, e -> true).isFriend());
        assertFalse(FriendManager.getInstance().isFriend(IP));
        assertEquals("friend answer no\nMe", next(peer.packets));
        peer.send(APP_IP, "ask friend");
        assertEquals("friend answer no\nMe", next(peer.packets));
        // the app's own broadcast came back to it and was left alone
        assertFalse(ownPacketSeen);
    }

    @Test
    public void textToNobodyShowsOffline() throws Exception {
        Device ghost = new Device("Ghost", "127.0.0.3");
        FriendManager.getInstance().saveFriend(ghost);
        EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_CHAT, ghost));
        // Runs the main looper so the chat fragment for ghost is in place before its input field
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.input_text_et)).setText("hello?");
        activity.findViewById(R.id.send_button).performClick();
        String offline = activity.getString(R.string.toast_offline);
        // Polls for up to 250 × 20 ms = 5 s and idles the main looper each round, because the
        // outcome arrives from another thread and the toast must be posted on the main one.
        for (int i = 0; i < 250 && !offline.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(offline, ShadowToast.getTextOfLatestToast());
        // A failed send leaves nothing in ghost's history.
        assertEquals(0, MessageManager.getInstance().getMessageList(ghost.getIpAddress()).size());
    }

    @Test
    public void sendEndingAfterTheChatIsLeftIsKeptOrReported() throws Exception {
        Device ghost = new Device("Ghost", "127.0.0.3");
        FriendManager.getInstance().saveFriend(ghost);
        MainActivity activity = controller.get();
        try (ServerSocket server = new ServerSocket(TcpServer.PORT, 1, InetAddress.getByName(ghost.getIpAddress()))) {
            // Opens the same chat, sends and leaves twice: in the first round the server confirms,
            // in the second it stays silent.
            for (boolean confirm : new boolean[]{true, false}) {
                EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_CHAT, ghost));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                ((EditText) activity.findViewById(R.id.input_text_et)).setText("hello?");
                activity.findViewById(R.id.send_button).performClick();
                // accept blocks until the app connects after the click.
                try (Socket socket = server.accept()) {
                    // the chat is left while the text is on its way
                    activity.onBackPressed();
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
                    // Reads until the app ends its output, so the whole text has arrived before
                    // any answer is written.
                    socket.getInputStream().readAllBytes();
                    if (confirm) {
                        // The byte value 1 is the answer the app takes as confirmation, the same
                        // byte TestPeer writes; closing without it leaves the send unconfirmed.
                        socket.getOutputStream().write(1);
                    }
                }
                // a confirmed text is kept in the history, a lost one is reported
                String offline = activity.getString(R.string.toast_offline);
                // Waits up to 100 × 20 ms = 2 s. In the confirmed round it waits until the history
                // holds the text; in the other it waits until the offline toast shows.
                for (int i = 0; i < 100 && (confirm ? sent(ghost) == 0 : !offline.equals(ShadowToast.getTextOfLatestToast())); i++) {
                    Thread.sleep(20);
                    shadowOf(Looper.getMainLooper()).idle();
                }
                // Checked in both rounds: the count is 1 after the first, and still 1 after the
                // second, so the unconfirmed text was not added.
                assertEquals(1, sent(ghost));
                if (!confirm) {
                    assertEquals(offline, ShadowToast.getTextOfLatestToast());
                }
            }
        }
    }

    private static int sent(Device device) {
        // Counts the messages MessageManager holds under the device's IP address.
        return MessageManager.getInstance().getMessageList(device.getIpAddress()).size();
    }

    /** The next posted event of the type that matches, within 5 s, running the main looper. */
    private <T> T await(Class<T> type, Predicate<T> match) throws InterruptedException {
        // The 5 s deadline uses the wall clock; each round idles the main looper, then waits up to
        // 20 ms for an event.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object event = events.poll(20, TimeUnit.MILLISECONDS);
            // A non-matching event, or the null from a poll that timed out, is dropped and not put
            // back.
            if (type.isInstance(event) && match.test(type.cast(event))) {
                // Idling again lets main-thread work queued along with the event finish before the
                // caller checks app state.
                shadowOf(Looper.getMainLooper()).idle();
                return type.cast(event);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
