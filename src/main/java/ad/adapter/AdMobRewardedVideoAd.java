/*
 * Adapts the Mobile Ads SDK rewarded video ad to PlatformRewardedVideoAd, creating the SDK object
 * on first use and turning its listener events into MobRewardedVideoAdObserver calls. Unlike the
 * interstitial adapter, this class holds no unit id; the id is passed to each load. Each forwarded
 * event is skipped when no observer is set. Opened, started and left-application events are
 * received but not passed on.
 */
package ad.adapter;

import ad.def.MobRewardItem;
import ad.def.MobRewardedVideoAdObserver;
import ad.def.PlatformRewardedVideoAd;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdMobRewardedVideoAd implements PlatformRewardedVideoAd {
    private Context context;
    private RewardedVideoAd rewardedVideoAd;
    private MobRewardedVideoAdObserver observer;

    public AdMobRewardedVideoAd(Context context) {
        this.context = context;
    }

    /**
     * Gets the rewarded ad object from MobileAds for this context rather than constructing one.
     * The listener is attached only the first time, and later calls return the cached reference.
     */
    private RewardedVideoAd getOrCreateAd(){
        if(rewardedVideoAd == null) {
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardedVideoAd.setImmersiveMode(true);
            rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                @Override
                public void onRewardedVideoAdLoaded() {
                    if (observer != null) {
                        observer.onLoaded();
                    }
                }

                @Override
                public void onRewardedVideoAdOpened() {

                }

                @Override
                public void onRewardedVideoStarted() {

                }

                @Override
                public void onRewardedVideoAdClosed() {
                    if (observer != null) {
                        observer.onClosed();
                    }
                }

                @Override
                public void onRewarded(final RewardItem rewardItem) {
                    if (observer != null) {
                        // Wraps the SDK reward in a MobRewardItem whose getters read the SDK item
                        // on each call, so observers never handle the SDK type. For example, a
                        // reward of type coins with amount 10 reaches the observer as that same
                        // type and amount.
                        observer.onRewarded(new MobRewardItem() {
                            @Override
                            public String getType() {
                                return rewardItem.getType();
                            }

                            @Override
                            public int getAmount() {
                                return rewardItem.getAmount();
                            }
                        });
                    }
                }

                @Override
                public void onRewardedVideoAdLeftApplication() {

                }

                @Override
                public void onRewardedVideoAdFailedToLoad(int errorCode) {
                    if (observer != null) {
                        observer.onFailedToLoad(errorCode);
                    }
                }

                @Override
                public void onRewardedVideoCompleted() {
                    if (observer != null) {
                        observer.onRewardCompleted();
                    }
                }
            });
        }
        return rewardedVideoAd;
    }

    @Override
    public boolean isLoaded() {
        return getOrCreateAd().isLoaded();
    }

    @Override
    public void show() {
        getOrCreateAd().show();
    }

    @Override
    public void load(String adUnitId) {
        // The caller supplies the unit id on every load, and a new default request is built each
        // time.
        getOrCreateAd().loadAd(adUnitId, new AdRequest.Builder().build());
    }

    @Override
    public void setObserver(MobRewardedVideoAdObserver observer) {
        this.observer = observer;
    }
}
