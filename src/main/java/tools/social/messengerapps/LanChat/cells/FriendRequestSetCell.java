/*
 * Row showing the number of pending friend requests held in mData; a tap posts a FragmentEvent to
 * load the friend request page.
 */
package tools.social.messengerapps.LanChat.cells;

import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import tools.social.messengerapps.LanChat.base.BaseRvCell;
import tools.social.messengerapps.LanChat.base.BaseRvViewHolder;
import tools.social.messengerapps.LanChat.events.FragmentEvent;
import tools.social.messengerapps.R;

public class FriendRequestSetCell extends BaseRvCell<Integer> {

    public FriendRequestSetCell(Integer count) {
        super(count);
    }

    @Override
    public void onBindViewHolder(BaseRvViewHolder holder, int position) {
        View itemView = holder.getItemView();
        TextView countTextView = holder.getTextView(R.id.pending_request_count);//待处理的好友请求数量

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_FRIEND_REQUEST));
            }
        });
        // This unboxes mData, so it must be non-null. For example, 0 gets bg_zero and shows "0",
        // while 3 gets bg_count and shows "3".
        countTextView.setBackgroundResource((mData==0?R.drawable.bg_zero:R.drawable.bg_count));
        countTextView.setText(String.valueOf(mData));
    }


    /**
     * The count is autoboxed into mData and shows only after the row is rebound.
     */
    public void setCount(int count) {
        this.mData = count;
    }


    @Override
    public int getItemType() {
        return R.layout.cell_friend_request_set;
    }


}
