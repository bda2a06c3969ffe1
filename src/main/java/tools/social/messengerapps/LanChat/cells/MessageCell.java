/*
 * Row for one chat message, either text or a file with a transfer state. The constructor decides
 * once whether this device sent the message by comparing the message's source IP with the current
 * IP, and that choice picks both the layout and where the user name comes from. Binding shows the
 * date, the name and either the text or the file block. It stores the file views in fields that
 * updateFileTransferState later drives from progress callbacks. A tap on the name posts a
 * FragmentEvent to load an info page for that sender.
 */
package tools.social.messengerapps.LanChat.cells;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.text.MessageFormat;

import org.greenrobot.eventbus.EventBus;

import tools.social.messengerapps.LanChat.base.BaseRvCell;
import tools.social.messengerapps.LanChat.base.BaseRvViewHolder;
import tools.social.messengerapps.LanChat.data.FriendManager;
import tools.social.messengerapps.LanChat.data.beans.Device;
import tools.social.messengerapps.LanChat.data.beans.FileBean;
import tools.social.messengerapps.LanChat.data.beans.MessageBean;
import tools.social.messengerapps.LanChat.events.FragmentEvent;
import tools.social.messengerapps.LanChat.utils.FileUtils;
import tools.social.messengerapps.LanChat.utils.IpHelper;
import tools.social.messengerapps.LanChat.utils.MyToast;
import tools.social.messengerapps.LanChat.utils.PreferencesHelper;
import tools.social.messengerapps.R;

public class MessageCell extends BaseRvCell<MessageBean> {
    private static final String TAG = "MessageCell";
    private String userName;
    private String fromIpAddress;
    private boolean self;
    private ImageView stateView;
    private ProgressBar progress;
    private TextView progressText;
    private TextView hintText;
    private FileBean fileBean;
    private ProgressBar progressBar;

    public MessageCell(MessageBean data) {
        super(data);
        fromIpAddress = mData.getFromIpAddress();

        // Own messages take the name from preferences, while others look it up in FriendManager by
        // IP. The choice is fixed at construction, even if the device's IP changes later.
        if (IpHelper.getIpAddress().equals(fromIpAddress)) {
            self = true;
            userName = PreferencesHelper.getUserName();

        } else {
            self = false;
            userName = FriendManager.getInstance().getUserName(fromIpAddress);

        }
    }

    @Override
    public int getItemType() {
        // Self and others map to two layouts and therefore to two item types.
        return self ? R.layout.cell_self_message : R.layout.cell_others_message;
    }


    @Override
    public void onBindViewHolder(BaseRvViewHolder holder, int position) {
        TextView timeTextView = holder.getTextView(R.id.time_tv);
        if (mData.isShowDate()) {
            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(mData.getDate());
        } else {
            timeTextView.setVisibility(View.GONE);
        }


        TextView nameTextView = holder.getTextView(R.id.user_name_tv);
        nameTextView.setText(userName);
        nameTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new Device is built from the captured name and IP on each tap.
                EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_INFO, new Device(userName, fromIpAddress)));
            }
        });
        View fileView = holder.getView(R.id.file);
        TextView messageTextView = holder.getTextView(R.id.message);

        // 类型4为文件消息
        if (mData.getType() == MessageBean.TYPE_FILE) {

            messageTextView.setVisibility(View.GONE);
            fileView.setVisibility(View.VISIBLE);
            // The bean is kept in a field so updateFileTransferState and the click listener read
            // the bean from the latest bind.
            fileBean = mData.getFileBean();

            // Without a file bean, binding stops with the file block visible and its name, size,
            // state views and click listener left as they were.
            if (fileBean == null) return;

            holder.setText(R.id.file_name, fileBean.getFile().getName());
            holder.setText(R.id.file_size, FileUtils.getPrettyLength(fileBean.getFileSize()));

            // These views are looked up directly on the file view rather than through the holder
            // cache, on every bind of a file message; the state methods below use these fields.
            stateView = fileView.findViewById(R.id.state_image);
            progress = fileView.findViewById(R.id.progress);
            progressBar = fileView.findViewById(R.id.progress_bar);
            progressText = fileView.findViewById(R.id.progress_text);
            hintText = fileView.findViewById(R.id.hint_text);

            // 1: 成功, 2: 失败, 3: 传输中
            int fileState = fileBean.getState();
            // A state other than these three leaves the state views as they were.
            if (fileState == FileBean.STATE_FAILED) {
                setFileTransferFAILED();
            } else if (fileState == FileBean.STATE_SUCCESS) {
                setFileTransferSuccess();
            } else if (fileState == FileBean.STATE_TRANSFERRING) {
                // Progress starts at 0, so the percentage text is not made visible here.
                setFileTransferProgress(0);
            }

            fileView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    File file = fileBean.getFile();
                    // Own files open at once, while received files open only when they are neither
                    // transferring nor failed.
                    if (self) {
                        FileUtils.tryToOpenFile(file);
                    } else {
                        int fileState = fileBean.getState();
                        if (fileState == FileBean.STATE_TRANSFERRING) {
                            //如果文件传输还在进行，则提示用户
                            MyToast.show("Vui lòng chờ quá trình chuyển hoàn tất！");
                        } else if (fileState == FileBean.STATE_FAILED) {
                            MyToast.show("Tệp sai！");
                        } else {
                            FileUtils.tryToOpenFile(file);
                        }
                    }
                }
            });
        } else {
            messageTextView.setText(mData.getMessage());
            messageTextView.setVisibility(View.VISIBLE);
            fileView.setVisibility(View.GONE);
        }
    }

    /**
     * 界面显示文件传输错误
     */
    private void setFileTransferFAILED() {
        stateView.setVisibility(View.VISIBLE);
        stateView.setBackgroundResource(R.drawable.ic_error);
        progress.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        hintText.setVisibility(View.GONE);
    }

    /**
     * 界面显示文件传输完成
     */
    private void setFileTransferSuccess() {
        stateView.setVisibility(View.VISIBLE);
        stateView.setBackgroundResource(R.drawable.ic_success);
        progress.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        // Unlike the failure case, the hint text is shown on success.
        hintText.setVisibility(View.VISIBLE);
    }

    /**
     * 文件传输进度回调的数据
     *
     * @param value 进度
     */
    private void setFileTransferProgress(int value) {
        // INVISIBLE rather than GONE keeps the icon's space while progress shows.
        stateView.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
        progress.setProgress(value);
        progressBar.setVisibility(View.VISIBLE);
        // At 0 the percentage text's visibility is left unchanged.
        if (value != 0) {
            progressText.setVisibility(View.VISIBLE);
            // For a value of 42 this shows "42%".
            progressText.setText(MessageFormat.format("{0}%", value));
        }

        hintText.setVisibility(View.GONE);

    }


    /**
     * 文件传输进度回调
     *
     * @param value -1表示传输失败, 100表示传输成功, 其他为进度
     */
    public void updateFileTransferState(int value) {

        // Example: -1 shows the error state and stores STATE_FAILED; 100 shows success and stores
        // STATE_SUCCESS; 42 shows 42 on the progress bar and "42%" without changing the stored
        // state. This uses the view fields from the last bind, so a file message must have been
        // bound first.
        if (value == -1) {
            setFileTransferFAILED();
            fileBean.setState(FileBean.STATE_FAILED);
        } else if (value == 100) {
            setFileTransferSuccess();
            fileBean.setState(FileBean.STATE_SUCCESS);
        } else {
            setFileTransferProgress(value);
        }
    }
}
