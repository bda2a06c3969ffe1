/*
 * Shows the devices currently online on the local network, one row per IP address, and lets the
 * user announce itself again by pulling to refresh. onCreate builds the map and adapter once,
 * onViewCreated wires the list and the refresh gesture, and each onStart empties both, shows the
 * placeholder and broadcasts "online" so peers answer again. Main-thread DeviceEvents feed
 * addDevice and removeDevice, which split the same event type by its online flag, while onFriend
 * handles replies to friend requests. The map and the adapter are changed together, so every
 * DeviceCell in the map is also a row in the adapter.
 */
package tools.social.messengerapps.LanChat.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tools.social.messengerapps.LanChat.base.BaseRvAdapter;
import tools.social.messengerapps.LanChat.base.BaseRvCell;
import tools.social.messengerapps.LanChat.base.ToolbarFragment;
import tools.social.messengerapps.LanChat.cells.DeviceCell;
import tools.social.messengerapps.LanChat.cells.EmptyCell;
import tools.social.messengerapps.LanChat.data.FriendManager;
import tools.social.messengerapps.LanChat.data.beans.Device;
import tools.social.messengerapps.LanChat.events.DeviceEvent;
import tools.social.messengerapps.LanChat.events.FriendRequestEvent;
import tools.social.messengerapps.LanChat.network.udp.UdpClient;
import tools.social.messengerapps.LanChat.utils.MyToast;
import tools.social.messengerapps.R;

public class DeviceListFragment extends ToolbarFragment {

    private static final String TAG = "DeviceListFragment";

    RecyclerView deviceListRv;

    SwipeRefreshLayout refreshLayout;

    private BaseRvAdapter<BaseRvCell> adapter;

    /**
     * Maps an IP address to its row, so repeated announcements from one device update that row
     * instead of adding a duplicate.
     */
    private Map<String, DeviceCell> devices;

    private FriendManager friendManager;

    /**
     * Placeholder row shown only while no device row is listed; it is built in onViewCreated,
     * which runs before onStart adds it.
     */
    private EmptyCell emptyCell;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        deviceListRv = view.findViewById(R.id.device_list);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Asks peers to announce themselves; the spinner stops at once because the answers
                // arrive later as DeviceEvents, not through this callback.
                UdpClient.getClient().sendBroadcast("online");
                refreshLayout.setRefreshing(false);
            }
        });

        emptyCell = new EmptyCell(getString(R.string.no_device_online));
        emptyCell.setDrawableResource(R.drawable.ic_cry);
        deviceListRv.setLayoutManager(new LinearLayoutManager(getContext()));
        deviceListRv.setAdapter(adapter);

    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_online_device_list);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both collections are emptied on every start, so rows from an earlier visit are dropped
        // and rebuilt from fresh replies to the broadcast below.
        adapter.clear();
        devices.clear();

        adapter.add(emptyCell);
        UdpClient.getClient().sendBroadcast("online");
        friendManager = FriendManager.getInstance();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // overwrite default animation

        if (enter) {
            return AnimationUtils.loadAnimation(getContext(), R.anim.zoom_in_menu);
        } else {
            return AnimationUtils.loadAnimation(getContext(), R.anim.zoom_out_menu);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        devices = new HashMap<>(8);
        adapter = new BaseRvAdapter<>();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addDevice(DeviceEvent event) {
        // Offline events are left to removeDevice, which receives the same event type.
        if (!event.isOnline()) {
            return;
        }

        Device device = event.getDevice();
        String ipAddress = device.getIpAddress();
        String userName = device.getUserName();
        DeviceCell cell = devices.get(ipAddress);
        // First sighting of this IP adds a row; the device is also saved when
        // friendManager.isUserNameChange returns true for it.
        if (cell == null) {
            cell = new DeviceCell(device);

            devices.put(ipAddress, cell);
            adapter.add(cell);
            if (friendManager.isUserNameChange(device)) {
                friendManager.saveFriend(device);
            }
        } else {
            boolean isFriend = event.isFriend();
            Device data = cell.mData;
            // Nothing is redrawn when both the friend flag and the user name match the stored row,
            // e.g. a repeated "online" reply from the same peer.
            if (data.isFriend() == isFriend && data.getUserName().equals(userName)) {
                return;
            }
            cell.setFriend(isFriend);
            cell.setUserName(userName);
            int index = adapter.getData().indexOf(cell);
            adapter.notifyItemChanged(index);
        }

        // After a row is added or updated the count is at least one, so the placeholder is
        // removed; the early return above skips this step.
        if (adapter.getItemCount() > 0) {
            adapter.remove(emptyCell);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeDevice(DeviceEvent event) {
        if (event.isOnline()) {
            return;
        }

        // The map returns the leaving device's row, or null if it was never listed; the
        // placeholder returns once the list is empty.
        DeviceCell cell = devices.remove(event.getIpAddress());
        adapter.remove(cell);
        if (adapter.getItemCount() == 0) {
            adapter.add(emptyCell);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFriend(FriendRequestEvent event) {
        Log.d(TAG, "onFriend");
        // Events flagged as requests are ignored; only replies, accepted or denied, are handled
        // below.
        if (event.isRequest()) {
            return;
        }

        Device device = event.getDevice();

        String ipAddress = device.getIpAddress();
        String userName = device.getUserName();
        DeviceCell cell = devices.get(ipAddress);
        if (event.isAccept()) {
            // The device may have left the list meanwhile.
            if (cell != null) {
                cell.setFriend(true);
            }
            // The friend is saved and the list redrawn even when the row is gone, so acceptance is
            // recorded regardless of what is listed.
            adapter.notifyDataSetChanged();
            friendManager.saveFriend(device);
            MyToast.show(getString(R.string.format_add_new_friend, userName));
        } else {
            MyToast.show(getString(R.string.format_friend_request_deny, userName));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_device_list;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected boolean registerEvent() {
        return true;
    }
}
