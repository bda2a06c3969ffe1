/*
 * Lists saved friends with online state, last message preview and unread count, below a row
 * summarising pending friend requests, and shows an indefinite snackbar while the network is down.
 * Each onStart fetches the manager singletons and calls init, which rebuilds the adapter and the
 * IP-keyed map from FriendManager and sends "ask friend" to every saved friend; onStop empties
 * both again. Main-thread events keep rows current: DeviceEvent updates name, state and
 * friendship, FriendRequestEvent refreshes the request count, MessageBean updates previews, and
 * DeleteHistoryEvent reruns init.
 */
package tools.social.messengerapps.LanChat.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tools.social.messengerapps.LanChat.base.BaseFragment;
import tools.social.messengerapps.LanChat.base.BaseRvAdapter;
import tools.social.messengerapps.LanChat.base.BaseRvCell;
import tools.social.messengerapps.LanChat.cells.EmptyCell;
import tools.social.messengerapps.LanChat.cells.FriendCell;
import tools.social.messengerapps.LanChat.cells.FriendRequestSetCell;
import tools.social.messengerapps.LanChat.data.FriendManager;
import tools.social.messengerapps.LanChat.data.FriendRequestManager;
import tools.social.messengerapps.LanChat.data.MessageManager;
import tools.social.messengerapps.LanChat.data.OnlineStateManager;
import tools.social.messengerapps.LanChat.data.beans.Device;
import tools.social.messengerapps.LanChat.data.beans.MessageBean;
import tools.social.messengerapps.LanChat.events.DeleteHistoryEvent;
import tools.social.messengerapps.LanChat.events.DeviceEvent;
import tools.social.messengerapps.LanChat.events.FriendRequestEvent;
import tools.social.messengerapps.LanChat.events.NetworkStateEvent;
import tools.social.messengerapps.LanChat.network.udp.UdpClient;
import tools.social.messengerapps.LanChat.utils.MyToast;
import tools.social.messengerapps.R;

public class FriendFragment extends BaseFragment {
    private static final String TAG = "FriendFragment";

    CoordinatorLayout coordinatorLayout;

    RecyclerView friendListRv;

    private Snackbar snackbar;
    /**
     * Kept in a field so onStop can detach it from the snackbar.
     */
    private Snackbar.Callback callback;

    private MessageManager messageManager;

    private FriendManager friendManager;
    private FriendRequestManager requestManager;
    private OnlineStateManager stateManager;

    private BaseRvAdapter<BaseRvCell> adapter;

    /**
     * Maps a friend's IP address to its row; replaced by a new map on each init call.
     */
    private Map<String, FriendCell> devices;

    private EmptyCell emptyCell;
    private FriendRequestSetCell requestSetCell;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_friend;
    }


    @Override
    protected boolean registerEvent() {
        return true;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        coordinatorLayout = view.findViewById(R.id.coordinator_layout);
        friendListRv = view.findViewById(R.id.friend_list);

        adapter = new BaseRvAdapter<>();

        friendListRv.setLayoutManager(new LinearLayoutManager(getContext()));
        friendListRv.addItemDecoration(new DividerItemDecoration(Objects.requireNonNull(getContext()), DividerItemDecoration.VERTICAL));
        friendListRv.setAdapter(adapter);

        snackbar = Snackbar.make(coordinatorLayout, R.string.network_error, Snackbar.LENGTH_INDEFINITE);
        // A dismissed snackbar is replaced with a fresh indefinite one, so the next network-loss
        // event has one to show.
        callback = new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                FriendFragment.this.snackbar = Snackbar.make(coordinatorLayout, R.string.network_error, Snackbar.LENGTH_INDEFINITE);
            }
        };
        snackbar.addCallback(callback);
    }

    @Override
    public void onStart() {
        super.onStart();

        friendManager = FriendManager.getInstance();
        requestManager = FriendRequestManager.getInstance();
        stateManager = OnlineStateManager.getInstance();
        messageManager = MessageManager.getInstance();

        init();
    }

    private void init() {
        friendListRv.setItemAnimator(null);
        emptyCell = new EmptyCell(getString(R.string.no_friend_advice));
        emptyCell.setDrawableResource(R.drawable.ic_box);

        // The request summary row is added first, at position 0, which onFriendRequest relies on
        // when it refreshes item 0.
        requestSetCell = new FriendRequestSetCell(requestManager.getPendingRequestCount());
        adapter.clear();
        adapter.add(requestSetCell);
        devices = new HashMap<>(8);
        List<Device> friendsList = friendManager.getFriendList();
        // With no saved friends only the placeholder follows the request row; otherwise each
        // friend is sent "ask friend" before its row is added.
        if (friendsList.size() == 0) {
            adapter.add(emptyCell);
        } else {
            for (Device device : friendsList) {
                UdpClient.getClient().sendPacket(device.getIpAddress(), "ask friend");
                addFriend(device);
            }
        }
    }

    /**
     * Adds a row unless the IP already has one, taking online state from OnlineStateManager and
     * preview, date and unread count from MessageManager; a friend with no messages keeps the
     * cell's default preview and date.
     */
    public void addFriend(Device device) {
        String ipAddress = device.getIpAddress();
        FriendCell cell = devices.get(ipAddress);
        if (cell == null) {
            cell = new FriendCell(device);
            cell.setState(stateManager.getState(cell.mData.getIpAddress()));
            devices.put(ipAddress, cell);

            MessageBean lastMessageBean = messageManager.getLastMessage(ipAddress);
            if (lastMessageBean != null) {
                cell.setLastMessage(lastMessageBean.getMessage());
                cell.setLastDate(lastMessageBean.getDate());
            }
            cell.setCount(messageManager.getPendingMessageCount(ipAddress));
            adapter.add(cell);
        }

        // The request row keeps the count at one or more after init, so the placeholder is removed
        // on every call, including calls for an IP already listed.
        if (adapter.getItemCount() > 0) {
            adapter.remove(emptyCell);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Map and adapter are emptied together so the next init starts from an empty list.
        devices.clear();
        adapter.clear();
        snackbar.removeCallback(callback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriendRequest(FriendRequestEvent event) {
        // Any FriendRequestEvent, request or reply, reloads the pending count from the manager
        // instead of counting events.
        int count = requestManager.getPendingRequestCount();
        requestSetCell.setCount(count);
        adapter.notifyItemChanged(0);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void invalidate(DeviceEvent event) {
        Device device = event.getDevice();
        String ipAddress = device.getIpAddress();
        String userName = device.getUserName();
        FriendCell cell = devices.get(ipAddress);
        if (cell != null) {
            cell.setUserName(userName);
            cell.setState(event.isOnline());
            adapter.notifyDataSetChanged();
            Log.d(TAG, "Cập nhật tên người dùng hoặc trạng thái trực tuyến");
            if (!event.isFriend()) {
                devices.remove(ipAddress);
                adapter.remove(cell);
                if (devices.isEmpty()) {
                    adapter.add(emptyCell);
                }
                MyToast.show(getString(R.string.format_not_friend, userName));
            }
        } else {
            if (event.isFriend()) {
                addFriend(device);
                friendManager.saveFriend(device);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNetworkEvent(NetworkStateEvent event) {
        // Dismissing on reconnection fires the callback above, which prepares a new snackbar for
        // the next outage.
        if (!event.isAvailable()) {
            snackbar.show();
        } else {
            snackbar.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteHistory(DeleteHistoryEvent event) {
        // Rebuilding the list from the managers resets every preview and unread count after
        // history is deleted.
        init();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessage(MessageBean message) {
        // The row is found by the sender's IP address. Its preview, date and unread count are
        // updated; a sender without a row (no friend, or this device) is not listed.
        String ipAddress = message.getFromIpAddress();
        FriendCell cell = devices.get(ipAddress);
        if (cell == null) {
            return;
        }
        int index = adapter.getData().indexOf(cell);
        // type 4 is a file message
        if (message.getType() == MessageBean.TYPE_FILE) {
            // File messages show a fixed label instead of their message text.
            cell.setLastMessage("[Tập tin]");
        } else {
            cell.setLastMessage(message.getMessage());
        }
        cell.setLastDate(message.getDate());
        // Each received message adds one to the unread count; e.g. two messages to a row at 0 show
        // 2.
        cell.increaseCount();
        adapter.notifyItemChanged(index);
    }

}
