/*
 * Row for a Device that shows its user name, its IP address and one action button. For a friend
 * the button posts a FragmentEvent to load the chat page with this Device. Otherwise it shows a
 * confirmation dialog, built during binding, whose confirm button sends a "request friend" UDP
 * packet to the device's IP and shows a toast. The setters change the shared Device and take
 * effect on the next bind.
 */
package tools.social.messengerapps.LanChat.cells;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import org.greenrobot.eventbus.EventBus;

import tools.social.messengerapps.LanChat.base.BaseRvCell;
import tools.social.messengerapps.LanChat.base.BaseRvViewHolder;
import tools.social.messengerapps.LanChat.data.beans.Device;
import tools.social.messengerapps.LanChat.events.FragmentEvent;
import tools.social.messengerapps.LanChat.network.udp.UdpClient;
import tools.social.messengerapps.LanChat.utils.MyToast;
import tools.social.messengerapps.R;

public class DeviceCell extends BaseRvCell<Device> {
    private AlertDialog dialog;

    public DeviceCell(Device device) {
        super(device);
    }

    @Override
    public void onBindViewHolder(BaseRvViewHolder holder, int position) {
        // These are final so the dialog's click listener can capture them.
        final String userName = mData.getUserName();
        final String ipAddress = mData.getIpAddress();
        holder.setText(R.id.user_name_tv, userName);
        holder.setText(R.id.ip_address_tv, ipAddress);

        Button actionButton = holder.getButton(R.id.action_button);
        if (mData.isFriend()) {
            //是好友
            actionButton.setText(R.string.start_chat);
        } else {
            //非好友
            actionButton.setText(R.string.add_friend);
            Context context = actionButton.getContext();
            String message = String.format(context.getString(R.string.format_friend_send), userName);

            // The dialog is rebuilt on every bind of a non-friend, replacing any dialog held from
            // an earlier bind, and it uses the button's context.
            dialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(message)
                    .setMessage(R.string.dialog_request_warning)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            UdpClient.getClient().sendPacket(ipAddress, "request friend");
                            MyToast.show("Send " + userName + " friend request");
                        }
                    })
                    .setNegativeButton(R.string.cancel, null)
                    .create();
        }


        // The listener is set on each bind because holders are reused and would otherwise keep
        // another cell's listener.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Friend status is read at click time, not at bind time.
                if (mData.isFriend()) {
                    //如果是好友，点击则开启会话页面
                    EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_CHAT, mData));
                } else {
                    dialog.show();

                }
            }
        });
    }

    /**
     * 是否是好友
     */
    public void setFriend(boolean friend) {
        this.mData.setFriend(friend);
    }

    public void setUserName(String userName) {
        this.mData.setUserName(userName);
    }

    @Override
    public int getItemType() {
        // The layout id also serves as the item type.
        return R.layout.cell_device;
    }
}
