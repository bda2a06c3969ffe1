/*
 * Runs the LAN chat feature end to end under Robolectric: the app's main screen opens the chat
 * activity, and a TestPeer named Bob exchanges real packets, texts and files with it over
 * loopback. setUp resets process state, marks Wi-Fi as the loopback network and creates the peer;
 * tearDown destroys both activities, closes the peer and resets again. Helpers find the top
 * fragment in the container and search its visible views for text. Network replies arrive from
 * other threads, so until polls a condition while advancing the main looper, and packet skips the
 * peer's received packets until one starts with a given word. Preferences and the manager
 * singletons are set directly to arrange logins, friends and stored history.
 */
package tools.social.messengerapps.LanChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tools.social.messengerapps.LanChat.TestPeer.APP_IP;
import static tools.social.messengerapps.LanChat.TestPeer.IP;
import static tools.social.messengerapps.LanChat.TestPeer.next;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import tools.social.messengerapps.LanChat.activity.MainActivity;
import tools.social.messengerapps.LanChat.base.BaseRvViewHolder;
import tools.social.messengerapps.LanChat.cells.FriendRequestCell;
import tools.social.messengerapps.LanChat.data.FileManager;
import tools.social.messengerapps.LanChat.data.FriendManager;
import tools.social.messengerapps.LanChat.data.FriendRequestManager;
import tools.social.messengerapps.LanChat.data.MessageManager;
import tools.social.messengerapps.LanChat.data.beans.Device;
import tools.social.messengerapps.LanChat.data.beans.FileBean;
import tools.social.messengerapps.LanChat.data.beans.FriendRequestBean;
import tools.social.messengerapps.LanChat.data.beans.MessageBean;
import tools.social.messengerapps.LanChat.events.FileProgressEvent;
import tools.social.messengerapps.LanChat.events.FriendRequestEvent;
import tools.social.messengerapps.LanChat.fragments.ChatFragment;
import tools.social.messengerapps.LanChat.fragments.DeviceListFragment;
import tools.social.messengerapps.LanChat.fragments.EditFragment;
import tools.social.messengerapps.LanChat.fragments.FriendFragment;
import tools.social.messengerapps.LanChat.fragments.FriendRequestFragment;
import tools.social.messengerapps.LanChat.fragments.ImageFragment;
import tools.social.messengerapps.LanChat.fragments.InfoFragment;
import tools.social.messengerapps.LanChat.fragments.LoginFragment;
import tools.social.messengerapps.LanChat.fragments.MainFragment;
import tools.social.messengerapps.LanChat.utils.PreferencesHelper;
import tools.social.messengerapps.R;

/** The LAN chat screens, opened from the main screen, with a peer "Bob" at 127.0.0.2. */
@RunWith(RobolectricTestRunner.class)
public class LanChatScreensTest {

    /**
     * The app's main screen that opens the chat; kept so tearDown can destroy it too.
     */
    private ActivityController<tools.social.messengerapps.activity.MainActivity> home;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private TestPeer peer;
    /**
     * A concurrent set, since with EventBus's default thread mode a subscriber runs on whichever
     * thread posts the event, here possibly a transfer thread.
     */
    private final Set<String> finished = ConcurrentHashMap.newKeySet();

    @Subscribe
    public void onProgress(FileProgressEvent event) {
        // Only completed transfers are recorded, keyed by sender address, so the file test can
        // wait for both directions: the app's address for the sent file and Bob's for the received
        // one.
        if (event.getProgress() == 100) {
            finished.add(event.getFromIpAddress());
        }
    }

    @Before
    public void setUp() throws Exception {
        TestPeer.freshProcess();
        TestPeer.useLoopbackWifi();
        peer = new TestPeer("Bob");
    }

    @After
    public void tearDown() throws Exception {
        // controller is set only when the test opened the chat, and home is set in the same step,
        // so both are destroyed together, chat first.
        if (controller != null) {
            controller.destroy();
            home.destroy();
        }
        peer.close();
        TestPeer.freshProcess();
    }

    @Test
    public void loginRefusesEmptyNameEditsNameAndLogsOut() throws Exception {
        open();
        // An empty name must raise the toast and leave the login page on top.
        click(R.id.online_button);
        assertEquals(text(R.string.toast_user_name_is_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof LoginFragment);

        ((EditText) find(R.id.input_user_name)).setText("Ann");
        click(R.id.online_button);
        assertTrue(top() instanceof MainFragment);
        assertTrue(PreferencesHelper.isLogin());

        click(R.id.user_view);
        click(R.id.edit_button);
        assertTrue(top() instanceof EditFragment);
        ((EditText) find(R.id.edit_user_name)).setText("Anna");
        click(R.id.confirm_button);
        assertEquals("Anna", PreferencesHelper.getUserName());
        // Waits for the peer's next packet that starts with "change" and checks the whole payload:
        // the word, a newline, then the new name.
        assertEquals("change\nAnna", packet("change"));
        assertTrue(top() instanceof MainFragment);

        click(R.id.logout_button);
        // Logging out announces "offline" with nothing after the newline.
        assertEquals("offline\n", packet("offline"));
        assertTrue(top() instanceof LoginFragment);
        assertFalse(PreferencesHelper.isLogin());
        assertEquals(text(R.string.toast_logout_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceListShowsAnsweringPeerSendsRequestAndDropsPeerWhenOffline() throws Exception {
        login();
        open();
        menu(R.id.on_line_list);
        assertTrue(top() instanceof DeviceListFragment);
        // Bob only appears once his answer to the app's discovery arrives, so the row is polled
        // for.
        until(() -> shows("Bob"));
        assertEquals(text(R.string.add_friend), ((TextView) find(R.id.action_button)).getText().toString());

        click(R.id.action_button);
        confirm();
        // The request carries the sender's stored name, Ann, after the word.
        assertEquals("request friend\nAnn", packet("request friend"));
        // Bob's denial comes back over the network; the app must show a toast naming him.
        peer.send(APP_IP, "deny friend");
        until(() -> activity.getString(R.string.format_friend_request_deny, "Bob")
                .equals(ShadowToast.getTextOfLatestToast()));

        peer.send(APP_IP, "offline");
        // After Bob's "offline" his row must go and the list's empty text must show in its place.
        until(() -> !shows("Bob") && shows(text(R.string.no_device_online)));
    }

    @Test
    public void receivedFriendRequestIsNotifiedListedAndAccepted() throws Exception {
        login();
        open();
        peer.send(APP_IP, "request friend");
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The request arrives from the network thread, so the single notification is polled for.
        until(() -> shadowOf(manager).size() == 1);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The badge on the main page must count the one pending request.
        until(() -> "1".equals(((TextView) find(R.id.pending_request_count)).getText().toString()));

        // the tap delivers the notification's intent to the running (singleTop) activity
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        idle();
        assertTrue(top() instanceof FriendRequestFragment);
        // Opening the request page must clear the notification.
        assertEquals(0, shadowOf(manager).size());
        assertTrue(shows(activity.getString(R.string.format_friend_receive, "Bob")));
        click(R.id.accept_button);
        assertEquals("accept friend\nAnn", packet("accept friend"));
        assertTrue(FriendManager.getInstance().isFriend(IP));
        // Accepting removes the request from the pending count and stores Bob as a friend at once,
        // before any reply from him.
        assertEquals(0, FriendRequestManager.getInstance().getPendingRequestCount());
        // the peer's answer lists the new friend in Chats, and a text from him shows there
        activity.onBackPressed();
        idle();
        until(() -> shows("Bob"));
        assertTrue(peer.sendText(APP_IP, "thanks"));
        until(() -> shows("thanks"));
    }

    @Test
    public void reusedRequestRowOffersTheButtonsAgain() {
        // One view holder is bound first to an answered request, then to a pending one, as a
        // RecyclerView reuses rows. The second bind must bring back the accept and deny buttons
        // and hide the result text that the first bind may have shown.
        FriendRequestCell answered = new FriendRequestCell(new FriendRequestBean(new Device("Bob", IP),
                FriendRequestBean.RESULT_ACCEPT, "2024-01-01 10:00:00"));
        FriendRequestCell pending = new FriendRequestCell(new FriendRequestBean(new Device("Carl", "127.0.0.3"),
                FriendRequestBean.RESULT_PENDING, "2024-01-01 10:00:01"));
        BaseRvViewHolder holder = answered.onCreateViewHolder(
                new FrameLayout(RuntimeEnvironment.getApplication()), R.layout.cell_friend_request);
        answered.onBindViewHolder(holder, 0);
        pending.onBindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.getView(R.id.accept_button).getVisibility());
        assertEquals(View.VISIBLE, holder.getView(R.id.deny_button).getVisibility());
        assertEquals(View.GONE, holder.getView(R.id.result_text).getVisibility());
    }

    @Test
    public void eventsForDevicesWithoutARowAreTakenQuietly() throws Exception {
        login();
        open();
        // a text from a device that is no friend
        for (Fragment page : top().getChildFragmentManager().getFragments()) {
            if (page instanceof FriendFragment) {
                ((FriendFragment) page).onReceiveMessage(new MessageBean("127.0.0.3", APP_IP, "hi",
                        "2024-01-01 10:00:00", MessageBean.STATE_PENDING, MessageBean.TYPE_TEXT));
            }
        }
        // an accepted request from a device the list does not show
        menu(R.id.on_line_list);
        ((DeviceListFragment) top()).onFriend(new FriendRequestEvent(new Device("Carl", "127.0.0.3"), true, false));
        assertEquals(activity.getString(R.string.format_add_new_friend, "Carl"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileProgressReachesItsOwnRowOnly() throws Exception {
        login();
        // Bob and two file messages are stored before the chat opens, so the chat loads them as
        // history.
        FriendManager.getInstance().saveFriend(new Device("Bob", IP));
        String date = "2024-01-01 10:00:00";
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        FileBean first = new FileBean(new File(dir, "a.txt"), 10, FileBean.STATE_TRANSFERRING, date);
        // Both files are saved through FileManager, and each message's text is the returned id as
        // a string, which is how messages point at their files.
        for (FileBean file : new FileBean[]{first, new FileBean(new File(dir, "b.txt"), 10, FileBean.STATE_TRANSFERRING, date)}) {
            MessageManager.getInstance().saveMessage(new MessageBean(IP, APP_IP,
                    String.valueOf(FileManager.getInstance().saveFileBean(file)), date, MessageBean.STATE_READ, MessageBean.TYPE_FILE));
        }
        peer.friend = true;
        open();
        until(() -> shows("Bob"));
        openChat();
        ChatFragment chat = (ChatFragment) top();
        // a transfer with another device, then one of the two files of the same second
        chat.updateImageSendProgress(new FileProgressEvent("127.0.0.3", APP_IP,
                new FileBean(new File(dir, "c.txt"), 10, FileBean.STATE_TRANSFERRING, "2024-01-01 11:00:00"), 50));
        chat.updateImageSendProgress(new FileProgressEvent(IP, APP_IP, first, 50));
        // The grandparent of the "50%" text is taken as the file row; its name view must read
        // a.txt.
        View file = (View) withText(chat.getView(), "50%").getParent().getParent();
        assertEquals("a.txt", ((TextView) file.findViewById(R.id.file_name)).getText().toString());
    }

    @Test
    public void friendListAndChatSendReceiveAndKeepHistory() throws Exception {
        login();
        open();
        // Bob accepts the request: Chats lists him at once
        menu(R.id.on_line_list);
        until(() -> shows("Bob"));
        click(R.id.action_button);
        confirm();
        peer.friend = true;
        peer.send(APP_IP, "accept friend");
        // The app answers Bob's accept with "friend answer yes" and its own name.
        assertEquals("friend answer yes\nAnn", packet("friend answer yes"));
        activity.onBackPressed();
        idle();
        until(() -> shows("Bob"));
        assertTrue(peer.sendText(APP_IP, "hello Ann"));
        until(() -> shows("hello Ann"));
        // Bob's unread text counts as one pending message on the Chats row before the chat is
        // opened.
        assertEquals("1", ((TextView) find(R.id.pending_message_count)).getText().toString());

        openChat();
        assertTrue(top() instanceof ChatFragment);
        // The chat page must report Bob as online before the exchange goes on.
        until(() -> shows(text(R.string.online_state)));
        assertTrue(peer.sendText(APP_IP, "are you there?"));
        until(() -> shows("are you there?"));
        ((EditText) find(R.id.input_text_et)).setText("  yes");
        click(R.id.send_button);
        // The leading spaces typed are gone by the time the text reaches the peer: "  yes" arrives
        // as "yes".
        assertEquals("yes", next(peer.texts));
        until(() -> shows("yes"));

        activity.onBackPressed();
        idle();
        assertTrue(top() instanceof MainFragment);
        openChat();
        // After leaving and reopening, all three messages come back from history, and opening the
        // chat leaves Bob with no pending messages.
        until(() -> shows("hello Ann") && shows("are you there?") && shows("yes"));
        assertEquals(0, MessageManager.getInstance().getPendingMessageCount(IP));
    }

    @Test
    public void pickedFileIsSentAndReceivedImageOpensInImageFragment() throws Exception {
        login();
        FriendManager.getInstance().saveFriend(new Device("Bob", IP));
        peer.friend = true;
        // Registers this test so onProgress receives the transfer progress events of both files.
        EventBus.getDefault().register(this);
        open();
        until(() -> shows("Bob"));
        openChat();
        click(R.id.select_file_ib);
        // Tapping the file button records a GET_CONTENT pick for result instead of opening a
        // picker.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // a picker's document without a file path: the chat sends a copy
        Uri document = Uri.parse("content://picker/document/notes.txt");
        shadowOf(activity.getContentResolver()).registerInputStream(document,
                new ByteArrayInputStream("some notes".getBytes(StandardCharsets.UTF_8)));
        // Hands the document back as the pick result; idling lets the chat copy it and send it to
        // the peer.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(document));
        idle();
        // The peer reports a received file as its name, a newline, then its content.
        assertEquals("notes.txt\nsome notes", next(peer.files));
        until(() -> shows("notes.txt"));

        // Bob sends a small image file; sendFile returns true once he has sent it.
        assertTrue(peer.sendFile(APP_IP, "photo.png", new byte[]{(byte) 0x89, 'P', 'N', 'G'}));
        until(() -> shows("photo.png") && shows(text(R.string.lanchat_tap_to_open)));
        // both ways the progress reaches 100 and the file is stored as sent
        until(() -> finished.contains(APP_IP) && finished.contains(IP));
        List<MessageBean> files = MessageManager.getInstance().getMessageList(IP);
        // Exactly two file messages are stored for Bob, the one sent and the one received, and
        // both must end in the success state.
        assertEquals(2, files.size());
        for (MessageBean file : files) {
            assertEquals(FileBean.STATE_SUCCESS,
                    FileManager.getInstance().getFileBean(Long.parseLong(file.getMessage())).getState());
        }
        ((View) withText(top().getView(), "photo.png").getParent()).performClick();
        idle();
        assertTrue(top() instanceof ImageFragment);
        assertEquals("photo.png", ((TextView) find(R.id.file_name)).getText().toString());
    }

    @Test
    public void deletesHistoryOfOnePeerAndOfAllAndUnfriends() throws Exception {
        login();
        FriendManager.getInstance().saveFriend(new Device("Bob", IP));
        peer.friend = true;
        MessageManager messages = MessageManager.getInstance();
        // One message from Bob and one from a third address, so deleting Bob's history can be told
        // apart from deleting all.
        messages.saveMessage(new MessageBean(IP, APP_IP, "one", "2024-01-01 10:00:00", MessageBean.STATE_READ, MessageBean.TYPE_TEXT));
        messages.saveMessage(new MessageBean("127.0.0.3", APP_IP, "two", "2024-01-01 10:00:01", MessageBean.STATE_READ, MessageBean.TYPE_TEXT));
        open();
        until(() -> shows("Bob"));
        openChat();
        menu(R.id.user_info);
        assertTrue(top() instanceof InfoFragment);
        // The info page's delete removes only Bob's messages; the other address keeps its one.
        click(R.id.delete_history);
        assertEquals(0, messages.getMessageList(IP).size());
        assertEquals(1, messages.getMessageList("127.0.0.3").size());

        click(R.id.un_friend_button);
        confirm();
        // Unfriending sends "not friend" with the sender's name and drops Bob from the friend
        // store at once.
        assertEquals("not friend\nAnn", packet("not friend"));
        assertFalse(FriendManager.getInstance().isFriend(IP));

        // Presses back until the main page is on top, however many pages the chat and info screens
        // stacked.
        while (!(top() instanceof MainFragment)) {
            activity.onBackPressed();
            idle();
        }
        // Bob's answer drops his row from Chats
        until(() -> !shows("Bob"));
        click(R.id.user_view);
        // Deleting from the user view clears every peer's history, here the other address's
        // remaining message.
        click(R.id.delete_history);
        assertEquals(0, messages.getMessageList("127.0.0.3").size());
        assertEquals(text(R.string.delete_all_history_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void networkLossStopsServersAndWifiStartsThem() throws Exception {
        login();
        open();
        // With no network, the error text must show and the text server must refuse connections.
        network(null);
        assertTrue(shows(text(R.string.network_error)));
        try {
            peer.sendText(APP_IP, "lost");
            // Reached only if sendText returned without an IOException, meaning the text server
            // still accepted the connection.
            throw new AssertionError("text server still open");
        } catch (IOException expected) {
            // refused
        }

        // A connected Wi-Fi report must bring the Wi-Fi toast and reopen the text server, so Bob's
        // next text is accepted.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(text(R.string.toast_wifi_network), ShadowToast.getTextOfLatestToast());
        assertTrue(peer.sendText(APP_IP, "back"));
    }

    @Test
    public void wifiReturningStartsNoServerWhileLoggedOut() throws Exception {
        // No login here, so the Wi-Fi report that follows must not open the text server.
        open();
        network(null);
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        try {
            peer.sendText(APP_IP, "nobody in");
            throw new AssertionError("text server open before login");
        } catch (IOException expected) {
            // refused
        }
    }

    /** Sets the active network (null: none) and reports the change as the system would. */
    private void network(NetworkInfo info) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is changed; the broadcast below is what makes the app react, and
        // the idle delivers it.
        shadowOf(connectivity).setActiveNetworkInfo(info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    private static void login() {
        // Sets the stored login state and name as the login page would, without going through it.
        PreferencesHelper.setLogin(true);
        PreferencesHelper.setUserName("Ann");
    }

    /** Taps the main screen's LAN chat button and starts the activity it asks for. */
    private void open() {
        home = Robolectric.buildActivity(tools.social.messengerapps.activity.MainActivity.class).setup();
        // Robolectric records the chat activity's start instead of launching it, so the chat
        // activity is built from the recorded intent.
        home.get().findViewById(R.id.lanchat).performClick();
        Intent intent = shadowOf(home.get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Advances the main looper clock by 400 ms, so delayed tasks within that time run, not
        // only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds, each a 20 ms sleep for other threads plus 400 ms of looper time; on
        // timeout the final assertion fails with the condition still false.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The screen on top: the last fragment added to the activity's container. */
    private Fragment top() {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // Walks back from the last fragment with no lower bound; if none sits in the container,
        // the index drops below zero and get throws.
        for (int i = fragments.size() - 1; ; i--) {
            if (fragments.get(i).getId() == R.id.fragment_container) {
                return fragments.get(i);
            }
        }
    }

    /** Taps the friend's row in the friend list. */
    private void openChat() {
        ((View) find(R.id.avatar).getParent()).performClick();
        idle();
    }

    private View find(int id) {
        // Looks only inside the top fragment's view, so ids that also exist on pages below are not
        // found there.
        return top().getView().findViewById(id);
    }

    private void click(int id) {
        find(id).performClick();
        idle();
    }

    private void menu(int id) {
        ((Toolbar) find(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static void confirm() {
        // Taps the positive button of the most recently shown dialog, so it must follow the action
        // that opened the dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private boolean shows(String text) {
        return withText(top().getView(), text) != null;
    }

    /** The visible text view showing the text. */
    private static View withText(View view, String text) {
        // A view that is not visible is skipped with its whole subtree; the search is depth-first
        // and returns the first match.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = withText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The next packet the peer got that starts with the word. */
    private String packet(String word) throws InterruptedException {
        String packet;
        // Ends with null once next yields no more packets. Otherwise it skips non-matching
        // packets, and the added newline keeps a word from matching a longer one: for "offline",
        // "offlineX\n" is skipped while "offline\n" is returned.
        do {
            packet = next(peer.packets);
        } while (packet != null && !packet.startsWith(word + "\n"));
        return packet;
    }
}
