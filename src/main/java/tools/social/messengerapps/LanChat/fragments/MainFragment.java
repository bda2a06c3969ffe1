/*
 * Hosts a two-page ViewPager: page 0 is a FriendFragment and page 1 a UserFragment, both created
 * in onCreate and served by a FragmentPagerAdapter on the child fragment manager. Two tab views
 * and a toolbar menu item route their actions through MyAdmobController.showAdsFullBeforeDoAction.
 * The tabs switch pages, and the menu item posts a FragmentEvent asking for the device list.
 */
package tools.social.messengerapps.LanChat.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import tools.social.messengerapps.LanChat.base.ToolbarFragment;
import tools.social.messengerapps.LanChat.events.FragmentEvent;
import tools.social.messengerapps.R;
import tools.social.messengerapps.ads.Callback;
import tools.social.messengerapps.ads.MyAdmobController;

public class MainFragment extends ToolbarFragment {

    private static final String TAG = "MainFragment";

    ViewPager viewPager;

    View chatView, userView;

    /**
     * Page order is fixed by insertion order; toChatView and toUserView depend on index 0 and
     * index 1 matching this list.
     */
    private List<Fragment> fragments;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FriendFragment friendFragment = new FriendFragment();
        UserFragment userFragment = new UserFragment();
        // Sized for exactly the two pages added below.
        fragments = new ArrayList<>(2);
        fragments.add(friendFragment);
        fragments.add(userFragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.view_pager);
        chatView = view.findViewById(R.id.chat_view);
        userView = view.findViewById(R.id.user_view);
        chatView.setOnClickListener(v -> {
            MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                @Override
                public void callBack(Object value, int action) {
                    toChatView();
                }
            });

        });
        userView.setOnClickListener(v -> {
            MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                @Override
                public void callBack(Object value, int action) {
                    toUserView();
                }
            });

        });

        getToolbar().setOnMenuItemClickListener(item -> {
            MyAdmobController.showAdsFullBeforeDoAction(getContext(), new Callback() {
                @Override
                public void callBack(Object value, int action) {
                    // Checked inside the callback against the captured item; any other menu id
                    // does nothing.
                    if (item.getItemId() == R.id.on_line_list) {
                        EventBus.getDefault().post(new FragmentEvent(FragmentEvent.LOAD_FRAGMENT_DEVICE_LIST));
                    }
                }
            });

            // Reports the click as handled right away, before the callback has run.
            return true;
        });
        // The child fragment manager is used because the pages are nested inside this fragment;
        // the adapter reads the list built in onCreate, so getCount returns 2.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
    }


    /**
     * Index 0 is the FriendFragment added first in onCreate.
     */
    public void toChatView() {
        viewPager.setCurrentItem(0);
    }

    public void toUserView() {
        viewPager.setCurrentItem(1);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getMenuId() {
        return R.menu.menu_main;
    }

    @Override
    protected boolean hasMenu() {
        return true;
    }
}
