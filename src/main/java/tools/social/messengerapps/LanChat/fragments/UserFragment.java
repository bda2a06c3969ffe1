/*
 * Shows the local user's profile, a stored name from PreferencesHelper and the device IP from
 * IpHelper. It offers three actions routed through MyAdmobController.showAdsFullBeforeDoAction.
 * None of them navigates by itself: clearing history, logging out and editing the name each end by
 * posting an event on the default EventBus for other code to handle.
 */
package tools.social.messengerapps.LanChat.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;

import tools.social.messengerapps.LanChat.base.BaseFragment;
import tools.social.messengerapps.LanChat.data.MessageManager;
import tools.social.messengerapps.LanChat.events.DeleteHistoryEvent;
import tools.social.messengerapps.LanChat.events.FragmentEvent;
import tools.social.messengerapps.LanChat.events.LogStateEvent;
import tools.social.messengerapps.LanChat.utils.IpHelper;
import tools.social.messengerapps.LanChat.utils.MyToast;
import tools.social.messengerapps.LanChat.utils.PreferencesHelper;
import tools.social.messengerapps.R;
import tools.social.messengerapps.ads.Callback;
import tools.social.messengerapps.ads.MyAdmobController;

public class UserFragment extends BaseFragment {


    TextView avatar;
    TextView userNameTv;
    TextView ipAddressTv;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatar = view.findViewById(R.id.avatar);
        userNameTv = view.findViewById(R.id.user_name_tv);
        ipAddressTv = view.findViewById(R.id.ip_address_tv);
        view.findViewById(R.id.delete_history).setOnClickListener( v -> {
            MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                @Override
                public void callBack(Object value, int action) {
                    deleteHistory();
                }
            });

        });
        view.findViewById(R.id.logout_button).setOnClickListener( v -> {
            MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                @Override
                public void callBack(Object value, int action) {
                    logout();
                }
            });

        });
        view.findViewById(R.id.edit_button).setOnClickListener( v -> {
            MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                @Override
                public void callBack(Object value, int action) {
                    editUserName();
                }
            });

        });
        String userName = PreferencesHelper.getUserName();
        String ipAddress = IpHelper.getIpAddress();
        // With no saved name, the avatar and name views keep their layout defaults, while the IP
        // is shown either way; a name like "Bob" gives avatar "B".
        if (userName != null) {
            avatar.setText(userName.substring(0, 1));
            userNameTv.setText(userName);
        }
        ipAddressTv.setText(ipAddress);
    }

    public void deleteHistory() {
        // Clears every conversation, not just one contact's, then posts DeleteHistoryEvent so
        // subscribers can drop what they display.
        MessageManager.getInstance().deleteAll();
        MyToast.show(R.string.delete_all_history_success);
        EventBus.getDefault().post(new DeleteHistoryEvent());
    }

    public void logout() {
        // A null name with false marks this as a logout, the counterpart of the LoginFragment
        // event that carries the name and true.
        EventBus.getDefault().post(new LogStateEvent(null, false));
    }

    public void editUserName() {
        // Only requests the edit screen; loading it is left to whatever handles FragmentEvent.
        EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_EDIT));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user;
    }
}
