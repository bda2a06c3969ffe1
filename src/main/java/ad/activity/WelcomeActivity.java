/*
 * Runs a paged welcome walkthrough. Its pages come from the "pagers" array in the "welcome"
 * settings, and each page is a WelcomeViewFragment with an icon, two texts and a next button. The
 * next button moves forward one page; on the first page it also starts loading an interstitial,
 * and on the last page it shows that ad. Closing the ad or a failed load finishes this screen and
 * starts the configured home activity. Back is consumed on every page and only triggers the ad on
 * the last one.
 */
package ad.activity;

import ad.Config;
import ad.def.MobAdObserver;
import ad.impl.MobInterstitialAd;
import ad.view.WelcomeViewFragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 欢迎页
 */
public class WelcomeActivity extends FragmentActivity {
    public static final String CONFIG_KEY = "welcome";
    private ViewPager pager;
    /**
     * This ad is created lazily, at most once, by loadInterstitialAd. It stays null until the
     * first page's button is tapped or showInterstitialAd needs it.
     */
    private MobInterstitialAd interstitialAd;

    private void launchHome() {
        finish();
        Intent intent = new Intent();
        try {
            Class homeActivityClass = Class.forName(Config.getString("homeActivity"));
            intent.setClass(getApplicationContext(), homeActivityClass);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void loadInterstitialAd() {
        // The null check makes repeated calls, such as each tap on page one and later
        // showInterstitialAd, reuse the same ad instead of creating and loading another.
        if(interstitialAd == null) {
            interstitialAd = new MobInterstitialAd(this, "welcome_ad_interstitial");
            // An optional "platform" key in the welcome settings is passed to setPlatform. Without
            // that key, setPlatform is never called.
            if(Config.getJSONObject(CONFIG_KEY).has("platform")) {
                interstitialAd.setPlatform(Config.getJSONObject(CONFIG_KEY).optString("platform"));
            }
            interstitialAd.setObserver(new MobAdObserver() {
                @Override
                public void onLoad() { }

                @Override
                public void onClose() {
                    launchHome();
                }

                @Override
                public void onFailedLoad(int code) {
                    launchHome();
                }
            });
            interstitialAd.load();
        }
    }

    private void showInterstitialAd() {
        // Loading first guarantees interstitialAd is non-null, even when page one's button was
        // never tapped, for example after swiping to the end.
        loadInterstitialAd();
        interstitialAd.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(createLayout());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // getCount() - 1 is the last page index. For example, with 3 pages Back on index 2
            // shows the ad, while Back on index 0 or 1 does nothing.
            if(pager.getCurrentItem() == pager.getAdapter().getCount() - 1) {
                showInterstitialAd();
            }
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

    private View createLayout() {
        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));
        {
            pager = new ViewPager(this);
            // FragmentPagerAdapter builds its fragment tags from the pager's view id, so the pager
            // is given the fixed id from getPagerId.
            pager.setId(getPagerId());
            ViewGroup.LayoutParams vlps = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            pager.setAdapter(new WelcomePagerAdapter(getSupportFragmentManager()));
            layout.addView(pager,vlps);
        }
        return layout;
    }


    private int getPagerId() {
        return 1;
    }

    private class WelcomePagerAdapter extends FragmentPagerAdapter {
        private ArrayList<Fragment> fragments;
        public WelcomePagerAdapter(FragmentManager fm) {
            super(fm);
            populateFragments();
        }

        private void populateFragments() {
            // All pages are built up front, one fragment per array entry in array order; getCount
            // and getItem only read the resulting list.
            JSONArray pagers = Config.getJSONObject(CONFIG_KEY).optJSONArray("pagers");
            final int count = pagers.length();
            fragments = new ArrayList<>(count);
            for(int i = 0; i < count; i++) {
                WelcomeViewFragment fragment = new WelcomeViewFragment();
                JSONObject fragmentData = pagers.optJSONObject(i);
                String nextText = ">>";
                // Only the last page's button shows the localized "welcome_got_it" text; every
                // earlier page shows ">>".
                if(i == count - 1) {
                    nextText = Config.lang("welcome_got_it");
                }
                fragment.setResource(
                        fragmentData.optString("icon"),
                        fragmentData.optString("text1"),
                        fragmentData.optString("text2"),
                        nextText,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read when the tap happens, and count is final so
                                // the listener can compare it with the last index. For example,
                                // with 4 pages a tap on index 3 shows the ad, and taps on 0 to 2
                                // advance one page.
                                int curPos = pager.getCurrentItem();
                                if (curPos == 0) {
                                    loadInterstitialAd();
                                }
                                if (curPos == count - 1) {
                                    showInterstitialAd();
                                } else {
                                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                                }
                            }
                        }
                        );
                fragments.add(fragment);
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }
}
