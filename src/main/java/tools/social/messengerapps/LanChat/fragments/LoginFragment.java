/*
 * Lets the user go online under a typed name. The button's action, routed through
 * MyAdmobController, reads the field, rejects an empty name and checks the network. On success it
 * announces the login with a LogStateEvent on the default EventBus. Touching the background hides
 * the soft keyboard.
 */
package tools.social.messengerapps.LanChat.fragments;

import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import org.greenrobot.eventbus.EventBus;

import tools.social.messengerapps.LanChat.base.ToolbarFragment;
import tools.social.messengerapps.LanChat.events.LogStateEvent;
import tools.social.messengerapps.LanChat.utils.ImmHelper;
import tools.social.messengerapps.LanChat.utils.MyToast;
import tools.social.messengerapps.LanChat.utils.NetworkState;
import tools.social.messengerapps.R;
import tools.social.messengerapps.ads.Callback;
import tools.social.messengerapps.ads.MyAdmobController;

public class LoginFragment extends ToolbarFragment {
    EditText userNameEt;
    Button onlineButton;

    /**
     * Only a zero-length name is rejected with a toast; any other text goes on to showResult.
     */
    public void online() {
        String userName = userNameEt.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            MyToast.show(R.string.toast_user_name_is_empty);
        } else {
            showResult(userName);
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userNameEt = view.findViewById(R.id.input_user_name);
        onlineButton = view.findViewById(R.id.online_button);
        onlineButton.setOnClickListener(v -> {
            MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                @Override
                public void callBack(Object value, int action) {
                    online();
                }
            });

        });

        view.findViewById(R.id.item_view).setOnTouchListener((v,e) -> {
            closeInputMethod();
            // Returning false leaves the touch unconsumed, so the view's normal handling still
            // runs after the keyboard is hidden.
            return false;
        });
    }

    @MainThread
    public void showResult(String userName) {
        // On a network error nothing is posted and the user stays on this screen. Otherwise the
        // keyboard is hidden before the success toast and before the event carrying the name and
        // true.
        if (NetworkState.isError()) {
            MyToast.show(R.string.network_error);
        } else {
            ImmHelper.hideSoftInput(onlineButton.getWindowToken());
            MyToast.show(R.string.online_successful);
            EventBus.getDefault().post(new LogStateEvent(userName,true));
        }
    }

    public boolean closeInputMethod() {
        ImmHelper.hideSoftInput(userNameEt.getWindowToken());
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_login;
    }
}
