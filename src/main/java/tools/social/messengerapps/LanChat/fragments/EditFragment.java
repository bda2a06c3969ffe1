/*
 * Lets the user change the display name kept in preferences. onViewCreated loads the current name
 * into the field and opens the keyboard; the confirm button first goes through a full-screen ad,
 * then confirm validates the text, saves and broadcasts "change" when the name differs, and leaves
 * the screen.
 */
package tools.social.messengerapps.LanChat.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import java.util.Objects;

import tools.social.messengerapps.LanChat.base.ToolbarFragment;
import tools.social.messengerapps.LanChat.network.udp.UdpClient;
import tools.social.messengerapps.LanChat.utils.ImmHelper;
import tools.social.messengerapps.LanChat.utils.MyToast;
import tools.social.messengerapps.LanChat.utils.PreferencesHelper;
import tools.social.messengerapps.R;
import tools.social.messengerapps.ads.Callback;
import tools.social.messengerapps.ads.MyAdmobController;

public class EditFragment extends ToolbarFragment {

    EditText userNameEt;

    /**
     * Name read from preferences when the view is created; confirm compares the edited text
     * against it to decide whether anything changed.
     */
    private String userName;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        userNameEt = view.findViewById(R.id.edit_user_name);

        view.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // confirm runs from the ad callback whatever object and status it passes.
                MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                    @Override
                    public void callBack(Object obj, int status) {
                        confirm();
                    }
                });
            }
        });

        userName = PreferencesHelper.getUserName();
        userNameEt.setText(userName);
        userNameEt.requestFocus();
        ImmHelper.showSoftInput(userNameEt);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_edit_user_name);
    }

    public void confirm() {
        String newName = userNameEt.getText().toString();
        // An empty field is rejected and the screen stays open for another try.
        if (TextUtils.isEmpty(newName)) {
            MyToast.show("Usename not empty！");
            return;
        }
        if (!userName.equals(newName)) {
            // Only a different name is saved and announced; resubmitting the current name shows
            // "No change" and sends nothing.
            PreferencesHelper.setUserName(newName);
            MyToast.show("Susscess change");

            // broadcast the change to others
            UdpClient.getClient().sendBroadcast("change");
        } else {
            MyToast.show("No change");
        }

        // Every path past the empty check leaves the screen.
        Objects.requireNonNull(getActivity()).onBackPressed();
    }


    @Override
    public void onStop() {
        super.onStop();

        // Closes the keyboard that onViewCreated opened, using the field's window token.
        ImmHelper.hideSoftInput(userNameEt.getWindowToken());
    }
}
