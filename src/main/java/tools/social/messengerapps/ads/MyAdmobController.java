/*
 * Static helpers for interstitial and banner ads, all of which do nothing when App.isProVersion()
 * is true. XulyQCFull creates the one shared interstitial and starts it loading.
 * showAdsFullBeforeDoAction shows that ad when it is loaded and the flagQC cooldown allows it, and
 * runs the caller's callback either after the ad closes or straight away. After an interstitial
 * closes, flagQC drops to 0 and the shared handler sets it back to 1 after Config.inter_delay
 * seconds. removeCallBack cancels that pending reset. The banner methods build a new AdView on
 * each call and place it in an adView_container, looked up in an activity or in a dialog view.
 */
package tools.social.messengerapps.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import tools.social.messengerapps.App;
import tools.social.messengerapps.R;
import tools.social.messengerapps.utils.Config;
import tools.social.messengerapps.utils.DebugLog;

public class MyAdmobController {
    /**
     * Created lazily by XulyQCFull. Until then it is null, and showAdsFullBeforeDoAction just runs
     * its callback.
     */
    private static InterstitialAd mInterstitialAd;

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class.
     */
    public static Handler handler = new Handler();
    /**
     * 1 means an interstitial may be shown. 0 means a cooldown is running.
     */
    public static int flagQC = 1;
    public static Runnable runnable = () -> {
        DebugLog.e("hoang MyAdmobController", "flagQc 1");
        flagQC = 1;
    };

    /**
     * Must run before showAdsFullBeforeDoAction can show anything. The application context keeps
     * the shared ad from holding on to this activity.
     */
    public static void XulyQCFull(final Activity context) {
        if (App.isProVersion()) {
            return;
        }
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(context.getApplicationContext());
        }
        String ads_id = mInterstitialAd.getAdUnitId();
        // The unit id is set only while it is empty, so repeated calls reuse the id already on the
        // shared instance.
        if (ads_id == null || ads_id.equals("")) {
            mInterstitialAd.setAdUnitId(getManhinhAdsId());
        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
            }
        });
        requestNewInterstitial();
    }

    public static void requestNewInterstitial() {
        AdRequest adRequest = getAdRequest();
        // Skips the request when an ad is already loaded, so a ready ad is not replaced.
        if (mInterstitialAd != null && !mInterstitialAd.isLoaded()) {
            mInterstitialAd.loadAd(adRequest);
        }
    }

    private static AdRequest getAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * The callback runs once on every path: after the ad closes if one is shown, otherwise
     * immediately.
     */
    public static void showAdsFullBeforeDoAction(Context activity, final Callback callback) {
        if (App.isProVersion()) {
            callback.callBack(0, 0);
            return;
        }
        if (mInterstitialAd == null) {
            callback.callBack(0, 0);
            return;
        }
        if (flagQC == 1) {

            if (mInterstitialAd.isLoaded()) {
                // Replaces the listener set by XulyQCFull. On close it reloads, starts the
                // cooldown and schedules the reset before handing control back.
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        requestNewInterstitial();
                        DebugLog.e("hoang MyAdmobController", "flagQc 0");
                        flagQC = 0;
                        // Converts seconds to milliseconds. For example, inter_delay 30 gives a
                        // 30000 ms cooldown.
                        handler.postDelayed(runnable, Config.inter_delay * 1000);
                        callback.callBack(0, 0);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }
                });
                mInterstitialAd.show();
            } else {
                // Not loaded yet, so the action goes ahead without an ad while a load is requested
                // for next time.
                callback.callBack(0, 0);
                requestNewInterstitial();
            }

        } else {
            callback.callBack(0, 0);
            requestNewInterstitial();
        }
    }

    /**
     * Each call makes a new AdView. Size and unit id are applied only while the unit id is empty.
     * removeAllViews drops any earlier banner, and a failing addView is ignored.
     */
    public static void HienThiQCBanner(Activity context, Boolean isLargeBanner) {
        if (App.isProVersion()) {
            return;
        }
        AdView mAdView = new AdView(context);
        String ads_id = mAdView.getAdUnitId();
        if (ads_id == null || ads_id.equals("")) {
            ads_id = getBannerAdsId();
            if (isLargeBanner)
                mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            else
                mAdView.setAdSize(AdSize.SMART_BANNER);

            mAdView.setAdUnitId(ads_id);
        }
        final RelativeLayout adViewContainer = context.findViewById(R.id.adView_container);
        adViewContainer.removeAllViews();
        try {
            adViewContainer.addView(mAdView);
        } catch (Exception e) {
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // On a failed load the same view is put back without a new request. The container is shown
        // on load, hidden on close, and then loaded again.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adViewContainer.removeAllViews();
                try {
                    adViewContainer.addView(mAdView);
                } catch (Exception e) {
                    e.getMessage();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adViewContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adViewContainer.setVisibility(View.GONE);
                mAdView.loadAd(adRequest);
            }
        });
    }

    /**
     * Works like HienThiQCBanner, but looks the container up inside the given view and calls back
     * when the user leaves the app through the ad. In the pro version it returns without calling
     * back.
     */
    public static void HienThiQCBannerDialog(final View viewContainer, Boolean isLargeBanner, final Callback callback) {
        if (App.isProVersion()) {
            return;
        }
        AdView mAdView = new AdView(viewContainer.getContext());
        String ads_id = mAdView.getAdUnitId();
        if (ads_id == null || ads_id.equals("")) {
            ads_id = getBannerAdsId();

            if (isLargeBanner)
                mAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
            else
                mAdView.setAdSize(AdSize.SMART_BANNER);

            mAdView.setAdUnitId(ads_id);

        }
        final RelativeLayout adViewContainer = viewContainer.findViewById(R.id.adView_container);
        adViewContainer.removeAllViews();
        try {
            adViewContainer.addView(mAdView);
        } catch (Exception e) {
        }
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adViewContainer.removeAllViews();
                try {
                    adViewContainer.addView(mAdView);
                } catch (Exception e) {
                    e.getMessage();
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adViewContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                adViewContainer.setVisibility(View.GONE);
                mAdView.loadAd(adRequest);
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                callback.callBack(0, 0);
            }
        });
    }

    /**
     * Both ad unit ids are read from Config at the time of the call.
     */
    public static String getBannerAdsId() {

        return Config.admob_banner;
    }

    public static String getManhinhAdsId() {
        return Config.admob_inter;
    }

    /**
     * If this runs during a cooldown, the reset never fires and flagQC stays 0 until something
     * else sets it.
     */
    public static void removeCallBack() {
        handler.removeCallbacks(runnable);
    }

}
