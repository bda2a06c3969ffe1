/*
 * Shows and drives one chat with a single peer, named and addressed by the fragment arguments.
 * Each onResume reloads the peer's history from MessageManager into messageBeanList and adapter
 * cells through addMessage, and each onPause saves the scroll position and empties both, so the
 * two lists stay in the same order with one cell per message. Text goes out through TcpClient and
 * files through FileClient, and the send callbacks update views on the main looper. Incoming
 * messages, the peer's online and friend state, and file progress arrive as EventBus events
 * handled on the main thread.
 */
package tools.social.messengerapps.LanChat.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tools.social.messengerapps.LanChat.base.BaseRvAdapter;
import tools.social.messengerapps.LanChat.base.ToolbarFragment;
import tools.social.messengerapps.LanChat.callback.OnSendListener;
import tools.social.messengerapps.LanChat.cells.MessageCell;
import tools.social.messengerapps.LanChat.data.FileManager;
import tools.social.messengerapps.LanChat.data.FriendManager;
import tools.social.messengerapps.LanChat.data.MessageManager;
import tools.social.messengerapps.LanChat.data.OnlineStateManager;
import tools.social.messengerapps.LanChat.data.beans.Device;
import tools.social.messengerapps.LanChat.data.beans.FileBean;
import tools.social.messengerapps.LanChat.data.beans.MessageBean;
import tools.social.messengerapps.LanChat.events.DeviceEvent;
import tools.social.messengerapps.LanChat.events.FileProgressEvent;
import tools.social.messengerapps.LanChat.events.FragmentEvent;
import tools.social.messengerapps.LanChat.network.tcp.FileClient;
import tools.social.messengerapps.LanChat.network.tcp.TcpClient;
import tools.social.messengerapps.LanChat.network.udp.UdpClient;
import tools.social.messengerapps.LanChat.utils.DateUtils;
import tools.social.messengerapps.LanChat.utils.FileUtils;
import tools.social.messengerapps.LanChat.utils.ImmHelper;
import tools.social.messengerapps.LanChat.utils.IpHelper;
import tools.social.messengerapps.LanChat.utils.MyToast;
import tools.social.messengerapps.R;
import tools.social.messengerapps.ads.Callback;
import tools.social.messengerapps.ads.MyAdmobController;

public class ChatFragment extends ToolbarFragment {

    private static final String TAG = "ChatFragment";

    private static final String USER_NAME = "userName";
    private static final String IP_ADDRESS = "ipAddress";

    private static final int REQUEST_CODE = 1;

    private static final int ONE_MINUTE = 60 * 1000;
    private static final int ONE_SECOND = 1000;

    /**
     * Rebuilt from userName and ipAddress on each onResume; sent in the DeviceEvent and
     * FragmentEvent posts.
     */
    private Device device;

    /**
     * Same order as the adapter's cells, so an index in one is valid in the other;
     * updateImageSendProgress relies on this.
     */
    private List<MessageBean> messageBeanList;
    private BaseRvAdapter<MessageCell> adapter;
    private MessageManager messageManager;

    /**
     * Keyed by file date and path so that progress events, which carry only a FileBean, can find
     * their message.
     */
    private HashMap<String, MessageBean> beanHashMap;

    EditText inputTextEt;

    RecyclerView messageRv;

    TextView stateTv;

    private String ipAddress;
    private String userName;

    /**
     * Top offset and adapter position of the first visible row, saved in onPause and restored by
     * scrollToPositionWithOffset in onResume.
     */
    private int lastOffset;
    private int lastPosition;

    /**
     * True after onCreate or a file pick and false after onPause; when true, onResume scrolls to
     * the first unread message with offset 0 instead of the saved position.
     */
    private boolean needLoadFromDatabase = false;

    /**
     * Date of the last cell added, compared by addMessage to hide dates within a minute.
     */
    private String lastMessageDate = "";

    /**
     * Sends the input without its leading spaces to the peer by TCP; only on a successful send is
     * the message saved, shown and the input cleared, and on failure the peer is reported offline.
     */
    public void sendMessage() {
        String text = inputTextEt.getText().toString();

        // Strip leading spaces
        char[] chars = text.toCharArray();
        int index = 0;
        // The first non-space character's first occurrence is its own position, since every
        // earlier character is a space; for example "  hi" gives index 2 and message "hi". Only
        // spaces are stripped, and trailing spaces stay.
        for (char c : chars) {
            if (c != ' ') {
                index = text.indexOf(c);
                break;
            }
        }
        final String message = text.substring(index);

        if (!TextUtils.isEmpty(message)) {
            TcpClient.getInstance().sendMessage(ipAddress, message, new OnSendListener() {
                @Override
                public void onSend() {
                    // Marks the peer online and a friend; this fragment's own handleDeviceEvent
                    // also receives it and turns the label green.
                    eventBus.post(new DeviceEvent(device, true, true));
                    // View and list updates are posted to the UI thread, also when the chat was
                    // left meanwhile, so the sent text is still saved.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            String date = DateUtils.getDate();

                            MessageBean bean = new MessageBean(IpHelper.getIpAddress(), ipAddress, message, date,
                                    MessageBean.STATE_READ, MessageBean.TYPE_TEXT);
                            // Stored with STATE_READ, so onResume never treats it as unread.
                            messageManager.saveMessage(bean);

                            addMessage(bean, true);
                            inputTextEt.setText("");
                        }
                    });
                }

                @Override
                public void onError() {
                    eventBus.post(new DeviceEvent(device, false, true));
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            MyToast.show(R.string.toast_offline);
                        }
                    });
                }
            });
        } else {
            MyToast.show(R.string.toast_message_is_empty);
        }
    }

    /**
     * Appends one cell for bean and updates lastMessageDate. With showMessage false the caller's
     * history list already holds the bean, so only the cell is added; with true the bean is also
     * appended to messageBeanList, the sender's messages are marked read and the list scrolls to
     * the end.
     */
    private void addMessage(MessageBean bean, boolean showMessage) {
        String message = bean.getMessage();
        String fromIpAddress = bean.getFromIpAddress();
        if (bean.getType() == MessageBean.TYPE_FILE) {
            // A file message's text is a numeric id; if FileManager has no bean for it, no map
            // entry is made and progress events for it find no cell.
            bean.setFileBean(FileManager.getInstance().getFileBean(Long.parseLong(message)));
            if (bean.getFileBean() != null) {
                beanHashMap.put(bean.getDate() + bean.getFileBean().getFile().getAbsolutePath(), bean);
            }
        }

        // Dates within one minute after the previous message are hidden; for example a passTime of
        // 30000 ms hides the date, while 90000 or a negative value leaves it shown.
        long passTime = DateUtils.passTime(bean.getDate(), lastMessageDate);
        if (passTime >= 0 && passTime < ONE_MINUTE) {
            bean.setShowDate(false);
        }

        adapter.add(new MessageCell(bean));
        if (showMessage) {
            messageManager.setAllRead(fromIpAddress);
            messageBeanList.add(bean);
            messageRv.scrollToPosition(adapter.getItemCount() - 1);
        }
        // Set after the comparison so the next message is measured against this one.
        lastMessageDate = bean.getDate();
    }

    @Override
    protected String getTitle() {
        return userName;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected boolean hasMenu() {
        return true;
    }

    @Override
    protected int getMenuId() {
        return R.menu.menu_chat_fragment;
    }

    @Override
    protected boolean registerEvent() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chat;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        adapter = new BaseRvAdapter<>();
        messageRv.setLayoutManager(new LinearLayoutManager(getContext()));
        messageRv.setAdapter(adapter);
        // Hides the keyboard on any touch of the list and returns false so the list still scrolls.
        messageRv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (messageRv != null) {
                    ImmHelper.hideSoftInput(messageRv.getWindowToken());
                    inputTextEt.clearFocus();
                }
                return false;
            }
        });

        stateTv.setVisibility(View.VISIBLE);
        // The peer starts offline until a DeviceEvent reports it online.
        OnlineStateManager.getInstance().putState(ipAddress, false);
        setState(false);

        getToolbar().setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                // The full-screen ad runs first and the chosen item is acted on in its callback;
                // only user_info opens a screen.
                MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                    @Override
                    public void callBack(Object object, int event) {
                        if (item.getItemId() == R.id.user_info) {
                            eventBus.post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_INFO, device));
                        }
                    }
                });
                return true;
            }
        });
        // Tapping the toolbar jumps to the oldest message; a long press jumps to the newest.
        getToolbar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                messageRv.scrollToPosition(0);
            }
        });
        getToolbar().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                messageRv.scrollToPosition(adapter.getItemCount() - 1);
                return true;
            }
        });

        inputTextEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard's send action sends like the send button; other actions fall
                // through to default handling.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendMessage();
                    return true;
                }
                return false;
            }
        });
    }

    private void setState(boolean state) {
        if (state) {
            stateTv.setTextColor(Color.GREEN);
            stateTv.setText(R.string.online_state);
        } else {
            stateTv.setTextColor(Color.LTGRAY);
            stateTv.setText(R.string.offline_state);
        }
    }

    /**
     * The arguments are read back in onCreate.
     */
    public static ChatFragment newInstance(String userName, String ipAddress) {
        ChatFragment fragment = new ChatFragment();

        Bundle args = new Bundle();
        args.putString(USER_NAME, userName);
        args.putString(IP_ADDRESS, ipAddress);

        fragment.setArguments(args);
        return fragment;
    }

    public void selectFile() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type can be picked; the result arrives in onActivityResult under REQUEST_CODE.
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult");
        // Cells and list are emptied on every result, even a cancelled one; onResume runs
        // afterwards and reloads the history from MessageManager.
        adapter.clear();
        messageBeanList.clear();

        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String filePath = FileUtils.getFilePathByUri(getContext(), uri);
                Log.d(TAG, "path: " + filePath);
                File file = new File(filePath);
                if (file.exists()) {
                    // Empty files are refused before anything is sent.
                    if (file.length() == 0) {
                        MyToast.show(R.string.toast_cannot_send_empty_file);
                        return;
                    }

                    // Makes the next onResume scroll to the first unread or last message rather
                    // than the saved position.
                    needLoadFromDatabase = true;

                    // Only the file's information is sent here; the success callback does nothing,
                    // and a failure shows a toast and reports the peer offline on the main thread.
                    FileClient.getInstance().sendFileInfo(ipAddress, file, new OnSendListener() {
                        @Override
                        public void onSend() {

                        }

                        @Override
                        public void onError() {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    MyToast.show(R.string.toast_offline_cannot_send_file);
                                    EventBus.getDefault().post(new DeviceEvent(device, false, true));
                                }
                            });
                        }
                    });
                } else {
                    MyToast.show(R.string.toast_cannot_send_this_file);
                }
            }
        }

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Log.d(TAG, "onCreateAnimation");
        return enter ? AnimationUtils.loadAnimation(getContext(), R.anim.anim_in) :
                AnimationUtils.loadAnimation(getContext(), R.anim.anim_out);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        if (getArguments() != null) {
            this.userName = getArguments().getString(USER_NAME);
            this.ipAddress = getArguments().getString(IP_ADDRESS);
        }

        // A fresh fragment has no saved position, so onResume picks the scroll target itself.
        needLoadFromDatabase = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inputTextEt = view.findViewById(R.id.input_text_et);
        messageRv = view.findViewById(R.id.message_list);
        stateTv = view.findViewById(R.id.state);
        view.findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
        view.findViewById(R.id.select_file_ib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFile();
            }
        });

        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        UdpClient.getClient().sendPacket(ipAddress, "ask friend");

        device = new Device(userName, ipAddress);

        beanHashMap = new HashMap<>();

        messageBeanList = new ArrayList<>();
        messageManager = MessageManager.getInstance();

        // The returned list becomes messageBeanList itself, so addMessage below is called with
        // showMessage false to avoid adding each bean twice.
        messageBeanList = messageManager.getMessageList(ipAddress);
        int size = messageBeanList.size();

        // After a fresh create or a file pick, scroll to the first unread message, or to the last
        // one if all are read; after an ordinary pause the position saved in onPause is kept.
        boolean firstFound = !needLoadFromDatabase;
        for (int i = 0; i < size; i++) {
            MessageBean bean = messageBeanList.get(i);
            if (bean.getState() == MessageBean.STATE_PENDING && !firstFound) {
                lastPosition = i;
                firstFound = true;
            }
            addMessage(bean, false);
        }
        // For example with ten messages where indexes 6 to 9 are pending, lastPosition is 6; with
        // none pending it becomes 9.
        if (!firstFound) {
            lastPosition = size - 1;
        }

        Log.d(TAG, "Tải lịch sử trò chuyện đã hoàn tất! Tổng số " + messageBeanList.size() +
                "Điều\u3002");

        // Marked read only after the loop, so the STATE_PENDING check above still sees the unread
        // ones.
        messageManager.setAllRead(ipAddress);

        if (needLoadFromDatabase) {
            lastOffset = 0;
        }

        // A peer that is not a friend goes through handleDeviceEvent with the friend flag false,
        // which shows a toast and leaves the chat.
        if (!FriendManager.getInstance().isFriend(ipAddress)) {
            handleDeviceEvent(new DeviceEvent(device, true, false));
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) messageRv.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(lastPosition, lastOffset);
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");

        ImmHelper.hideSoftInput(inputTextEt.getWindowToken());

        // The first attached row's top and adapter position let onResume restore the exact scroll
        // point.
        View firstVisibleView = messageRv.getLayoutManager().getChildAt(0);
        if (firstVisibleView != null) {
            lastOffset = firstVisibleView.getTop();
            lastPosition = messageRv.getLayoutManager().getPosition(firstVisibleView);
        }

        // Makes the next onResume keep this saved position.
        needLoadFromDatabase = false;

        // Emptied because onResume rebuilds all three; keeping them would duplicate every cell.
        adapter.clear();
        messageBeanList.clear();
        beanHashMap.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d(TAG, "onDestroyView");
        adapter.clear();
        messageBeanList.clear();
        beanHashMap.clear();
    }

    /**
     * Runs on the main thread; accepts messages whose sender is this peer or this device and
     * ignores the rest.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessageEvent(MessageBean messageBean) {
        String fromIpAddress = messageBean.getFromIpAddress();

        if (fromIpAddress.equals(ipAddress) || fromIpAddress.equals(IpHelper.getIpAddress())) {
            addMessage(messageBean, true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeviceEvent(DeviceEvent event) {
        // Events for other addresses are ignored.
        if (event.getIpAddress().equals(ipAddress)) {
            setState(event.isOnline());
            if (!event.isFriend()) {
                MyToast.show(getString(R.string.format_not_friend, userName));
                // Throws if the fragment is no longer attached to a FragmentManager.
                Objects.requireNonNull(getFragmentManager()).popBackStack();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateImageSendProgress(FileProgressEvent event) {
        FileBean bean = event.getBean();
        int progress = event.getProgress();

        // Only a transfer of a file message already added through addMessage, keyed by the same
        // date and path, has a cell here; others belong to another chat.
        MessageBean messageBean = beanHashMap.get(bean.getDate() + bean.getFile().getAbsolutePath());
        // A missing map entry gives null, which indexOf reports as -1, so no cell is touched.
        int index = messageBeanList.indexOf(messageBean);
        if (index >= 0) {
            adapter.getData().get(index).updateFileTransferState(progress);
        }
    }
}
