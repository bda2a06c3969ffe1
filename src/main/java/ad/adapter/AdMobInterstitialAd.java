/*
 * Adapts the Mobile Ads SDK interstitial to PlatformInterstitialAd. A single SDK ad object is
 * created on first use by any method and set up with the stored unit id and immersive mode. Its
 * listener forwards each SDK event to the observer given through setObserver. Because the listener
 * reads the observer field when each event fires, an observer set after load still receives that
 * load's callbacks.
 */
package ad.adapter;

import ad.def.MobAdObserver;
import ad.def.PlatformInterstitialAd;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitialAd implements PlatformInterstitialAd{
    private Context context;
    private InterstitialAd ad;
    private String adUnitId;
    private MobAdObserver observer;

    public AdMobInterstitialAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
        this.context = context;
    }

    /**
     * Lazily builds and caches the SDK ad, so show, load, isLoading and isLoaded all act on the
     * same instance, and the listener is attached only once.
     */
    private InterstitialAd getOrCreateAd(){
        if(ad == null){
            ad = new InterstitialAd(context);
            ad.setImmersiveMode(true);
            ad.setAdUnitId(adUnitId);
            ad.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    observer.onClose();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    observer.onFailedLoad(errorCode);
                }

                @Override
                public void onAdLoaded() {
                    observer.onLoad();
                }

                @Override
                public void onAdClicked() {
                    observer.onClicked();
                }

                @Override
                public void onAdImpression() {
                    observer.onImpression();
                }
            });
        }
        return ad;
    }

    @Override
    public void show() {
        getOrCreateAd().show();
    }

    @Override
    public void load() {
        // Each call builds a new default request with no targeting.
        getOrCreateAd().loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void setObserver(MobAdObserver observer) {
        this.observer = observer;
    }

    @Override
    public boolean isLoading() {
        return getOrCreateAd().isLoading();
    }

    @Override
    public boolean isLoaded() {
        return getOrCreateAd().isLoaded();
    }
}
