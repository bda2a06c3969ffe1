/*
 * Shows one contact's details (name, avatar letter and IP address), which newInstance stores as
 * arguments and onCreate reads back. onViewCreated binds the views and wires two buttons whose
 * actions pass through MyAdmobController.showAdsFullBeforeDoAction. One clears that contact's
 * messages; the other opens a confirm dialog that removes the friend, sends the peer a UDP packet
 * and leaves the screen. When the shown address equals the device's own address, both buttons are
 * hidden.
 */
package tools.social.messengerapps.LanChat.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import java.util.Objects;

import tools.social.messengerapps.LanChat.base.ToolbarFragment;
import tools.social.messengerapps.LanChat.data.FriendManager;
import tools.social.messengerapps.LanChat.data.MessageManager;
import tools.social.messengerapps.LanChat.network.udp.UdpClient;
import tools.social.messengerapps.LanChat.utils.IpHelper;
import tools.social.messengerapps.LanChat.utils.MyToast;
import tools.social.messengerapps.R;
import tools.social.messengerapps.ads.Callback;
import tools.social.messengerapps.ads.MyAdmobController;

public class InfoFragment extends ToolbarFragment {

    TextView avatar;
    TextView userNameText, ipAddressText;
    /**
     * Filled in onCreate from the arguments; both stay null when no arguments were set.
     */
    private String userName, ipAddress;
    /**
     * Built once per fragment instance and reused if the view is recreated, so unFriend relies on
     * onViewCreated having run first.
     */
    private AlertDialog warningDialog;

    private static final String USER_NAME = "userName";
    private static final String IP_ADDRESS = "ipAddress";

    /**
     * Stores both values under USER_NAME and IP_ADDRESS so they survive fragment recreation and
     * can be read back in onCreate.
     */
    public static InfoFragment newInstance(String userName, String ipAddress) {
        InfoFragment fragment = new InfoFragment();
        Bundle args = new Bundle();
        args.putString(USER_NAME, userName);
        args.putString(IP_ADDRESS, ipAddress);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userName = getArguments().getString(USER_NAME);
            ipAddress = getArguments().getString(IP_ADDRESS);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatar = view.findViewById(R.id.avatar);
        userNameText = view.findViewById(R.id.user_name_tv);
        ipAddressText = view.findViewById(R.id.ip_address_tv);
        // The click only hands deleteHistory to the ad controller as the callback; the callback's
        // value and action are ignored.
        view.findViewById(R.id.delete_history).setOnClickListener( v -> {
            MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                @Override
                public void callBack(Object value, int action) {
                    deleteHistory();
                }
            });

        });
        view.findViewById(R.id.un_friend_button).setOnClickListener( v -> {
            MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                @Override
                public void callBack(Object value, int action) {
                    unFriend();
                }
            });

        });

        // The avatar shows only the first character, so "Alice" gives "A"; userName must be
        // non-null and non-empty here.
        avatar.setText(userName.substring(0, 1));
        userNameText.setText(userName);
        ipAddressText.setText(ipAddress);
        if (warningDialog == null) {
            warningDialog = new AlertDialog.Builder(getContext(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(R.string.dialog_delete_user)
                    .setMessage(R.string.dialog_delete_user_warning)
                    .setPositiveButton(R.string.confirm, (dialog, which) -> {
                        // The order is deliberate: the friend is removed locally, the peer at
                        // ipAddress gets the "not friend" packet, then the screen closes as if
                        // Back were pressed.
                        FriendManager.getInstance().deleteFriend(ipAddress);
                        UdpClient.getClient().sendPacket(ipAddress,"not friend");
                        Objects.requireNonNull(getActivity()).onBackPressed();
                    })
                    .setNegativeButton(R.string.cancel,null)
                    .create();
        }
        // This is the user's own profile; INVISIBLE rather than GONE keeps the buttons' space in
        // the layout.
        if (IpHelper.getIpAddress().equals(ipAddress)) {
            view.findViewById(R.id.delete_history).setVisibility(View.INVISIBLE);
            view.findViewById(R.id.un_friend_button).setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Picks the animation by direction alone; transit and nextAnim are ignored.
        if (enter)
            return AnimationUtils.loadAnimation(getContext(),R.anim.anim_in);
        return AnimationUtils.loadAnimation(getContext(),R.anim.anim_out);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.title_user_detail);
    }

    public void deleteHistory() {
        // Removes only the messages tied to this contact's address, then names the contact in the
        // toast.
        MessageManager.getInstance().deleteAllMessage(ipAddress);
        MyToast.show(getString(R.string.format_delete_history,userName));
    }

    public void unFriend() {
        warningDialog.show();
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_info;
    }
}
