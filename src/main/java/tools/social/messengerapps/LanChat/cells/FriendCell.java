/*
 * Row for a friend's Device that shows the name, a first-character avatar, online state, last
 * message, last date and an unread count badge; a tap posts a FragmentEvent to load the chat page.
 * Online state, count, last message and date live in this cell, not in the Device. The setters
 * only change fields, so changes appear on the next bind.
 */
package tools.social.messengerapps.LanChat.cells;

import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import tools.social.messengerapps.LanChat.base.BaseRvCell;
import tools.social.messengerapps.LanChat.base.BaseRvViewHolder;
import tools.social.messengerapps.LanChat.data.beans.Device;
import tools.social.messengerapps.LanChat.events.FragmentEvent;
import tools.social.messengerapps.R;

public class FriendCell extends BaseRvCell<Device> {
    private boolean online;
    private int pendingCount;
    private String lastMessage;
    private String lastDate;

    public FriendCell(Device device) {
        super(device);
    }

    @Override
    public void onBindViewHolder(BaseRvViewHolder holder, int position) {
        holder.setText(R.id.user_name_tv, mData.getUserName());

        TextView stateTextView = holder.getTextView(R.id.online_state);
        // Online shows empty text and offline shows the offline label; both are set on each bind
        // because the view may be reused.
        if (online) {
            stateTextView.setText("");
        } else {
            stateTextView.setText(R.string.offline_state);
        }

        holder.getItemView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //打开聊天页面
                EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_CHAT, mData));
            }
        });

        // substring(0, 1) requires a non-empty user name.
        holder.getTextView(R.id.avatar).setText(mData.getUserName().substring(0, 1));
        holder.setText(R.id.last_message_tv, lastMessage);
        holder.setText(R.id.last_date_tv, lastDate);
        TextView countTextView = holder.getTextView(R.id.pending_message_count);

        // Example: a count of 0 followed by two calls to increaseCount gives 2, shown as "2" on
        // the badge. At 0 the badge is INVISIBLE, so it keeps its layout space.
        if (pendingCount != 0) {
            countTextView.setBackgroundResource(R.drawable.bg_count);
            countTextView.setVisibility(View.VISIBLE);
            countTextView.setText(String.valueOf(pendingCount));
        } else {
            //遮住未读信息数量
            countTextView.setVisibility(View.INVISIBLE);
        }
    }

    public void setUserName(String userName) {
        this.mData.setUserName(userName);
    }

    /**
     * 设置 在线/离线
     *
     * @param online true在线 false离线
     */
    public void setState(boolean online) {
        this.online = online;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }

    /**
     * This adds one without rebinding, so the row must be rebound to show the new count.
     */
    public void increaseCount() {
        pendingCount++;
    }

    @Override
    public int getItemType() {
        return R.layout.cell_friend;
    }


}
