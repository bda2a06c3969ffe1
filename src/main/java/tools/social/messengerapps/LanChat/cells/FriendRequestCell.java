/*
 * Row for an incoming friend request that shows its date, the requester's name and IP, and either
 * deny and accept buttons or the recorded answer. A click on either button stores the result in
 * the bean and in FriendRequestManager by IP, swaps the buttons for a result label, and sends a
 * UDP reply to the requester. Accepting also posts a FriendRequestEvent and saves the Device
 * through FriendManager. The view fields are reassigned on each bind, and setResult acts on the
 * views from the latest bind.
 */
package tools.social.messengerapps.LanChat.cells;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import tools.social.messengerapps.LanChat.base.BaseRvCell;
import tools.social.messengerapps.LanChat.base.BaseRvViewHolder;
import tools.social.messengerapps.LanChat.data.FriendManager;
import tools.social.messengerapps.LanChat.data.FriendRequestManager;
import tools.social.messengerapps.LanChat.data.beans.Device;
import tools.social.messengerapps.LanChat.data.beans.FriendRequestBean;
import tools.social.messengerapps.LanChat.events.FriendRequestEvent;
import tools.social.messengerapps.LanChat.network.udp.UdpClient;
import tools.social.messengerapps.R;

public class FriendRequestCell extends BaseRvCell<FriendRequestBean> {
    /**
     * These hold the views of the most recent bind, which setResult uses both during binding and
     * from the click listeners.
     */
    private Button denyButton;
    private Button acceptButton;
    private TextView resultText;

    private FriendManager friendManager;
    private FriendRequestManager requestManager;

    public FriendRequestCell(FriendRequestBean friendRequestBean) {
        super(friendRequestBean);
        // Both managers are fetched once per cell, at construction.
        friendManager = FriendManager.getInstance();
        requestManager = FriendRequestManager.getInstance();
    }

    @Override
    public void onBindViewHolder(BaseRvViewHolder holder, int position) {
        holder.setText(R.id.date, mData.getDate());

        denyButton = holder.getButton(R.id.deny_button);
        acceptButton = holder.getButton(R.id.accept_button);
        resultText = holder.getTextView(R.id.result_text);

        Device device = mData.getDevice();
        final String ipAddress = device.getIpAddress();
        final String userName = device.getUserName();


        Context context = denyButton.getContext();
        holder.setText(R.id.info_text, context.getString(R.string.format_friend_receive, userName));
        holder.setText(R.id.ip_tv, context.getString(R.string.format_ip_address, ipAddress));


        // Both result strings are built before the switch, so the click listeners can capture them
        // as finals and a stored result can be shown with them.
        final String denyInfo = context.getString(R.string.format_friend_result, context.getString(R.string.deny), userName);
        final String acceptInfo = context.getString(R.string.format_friend_result, context.getString(R.string.accept), userName);

        // 2: 已忽略, 3: 已接受, 其他: 尚未处理
        switch (mData.getResult()) {
            case FriendRequestBean.RESULT_DENY:
                setResult(denyInfo);
                break;
            case FriendRequestBean.RESULT_ACCEPT:
                setResult(acceptInfo);
                break;
            default:
                // A reused row may still show an earlier answer.
                denyButton.setVisibility(View.VISIBLE);
                acceptButton.setVisibility(View.VISIBLE);
                resultText.setVisibility(View.GONE);
                denyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The result is set before setResult because setResult picks the label
                        // colour from mData.getResult(); in the other order an accepted request
                        // would get the grey background.
                        mData.setResult(FriendRequestBean.RESULT_DENY);

                        setResult(denyInfo);

                        // The result is recorded against the requester's IP address.
                        requestManager.setResult(ipAddress, FriendRequestBean.RESULT_DENY);
                        sendReplyPacket(false);
                    }
                });

                acceptButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mData.setResult(FriendRequestBean.RESULT_ACCEPT);

                        setResult(acceptInfo);

                        requestManager.setResult(ipAddress, FriendRequestBean.RESULT_ACCEPT);
                        sendReplyPacket(true);

                    }
                });
                break;
        }
    }


    /**
     * 接受或忽略请求后
     * 将布局中的按钮隐藏  显示 接受或忽略的 结果
     *
     * @param text 显示的结果
     */
    private void setResult(String text) {
        denyButton.setVisibility(View.GONE);
        acceptButton.setVisibility(View.GONE);

        resultText.setVisibility(View.VISIBLE);
        // Only an accepted request gets green; a denied one, or any other value, gets light grey.
        if (mData.getResult() == FriendRequestBean.RESULT_ACCEPT) {
            resultText.setBackgroundColor(Color.GREEN);
        } else {
            resultText.setBackgroundColor(Color.LTGRAY);
        }
        resultText.setText(text);
    }


    /**
     * 向申请者发送数据包，告知申请结果
     *
     * @param isAccept 是否接受请求
     */
    private void sendReplyPacket(boolean isAccept) {
        Device device = mData.getDevice();
        String ipAddress = device.getIpAddress();
        String friendTag;
        if (isAccept) {
            // The reply payload is a fixed string, either "accept friend" or "deny friend".
            friendTag = "accept friend";

            // The event is posted before the Device is saved as a friend.
            FriendRequestEvent friendRequestEvent = new FriendRequestEvent(device,true,false);
            EventBus.getDefault().post(friendRequestEvent);//发送事件 更新界面

            //将申请成功者添加到朋友列表
            friendManager.saveFriend(device);
        } else {
            friendTag = "deny friend";
        }
        // The packet goes out for both answers, after any accept bookkeeping.
        UdpClient.getClient().sendPacket(ipAddress, friendTag);
    }

    @Override
    public int getItemType() {
        return R.layout.cell_friend_request;
    }
}
