/*
 * Wraps per-platform interstitial adapters behind one PlatformInterstitialAd. It caches adapters
 * by platform name and delegates each call to the adapter for the current platform. An internal
 * observer sits between the adapters and the caller's observer. On a failed load it moves to the
 * next configured platform and reloads; on a successful load it resets the failure count and
 * performs any show that was requested early. setObserver must be called before any ad event
 * arrives.
 */
package ad.impl;

import ad.builder.InterstitialAdBuilder;
import ad.def.MobAdObserver;
import ad.def.PlatformInterstitialAd;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;

public class MobInterstitialAd implements PlatformInterstitialAd {
    private Context context;
    private String platform;
    private HashMap<String, PlatformInterstitialAd> adsByPlatform;
    private MobAdObserver observer;
    private MobAdObserver internalObserver;
    private int failureCount;
    private boolean pendingShow;
    private String adUnitId;
    private HashSet<String> triedPlatforms;

    public MobInterstitialAd(Context context, String platform, String adUnitId) {
        this.context = context;
        this.platform = platform;
        this.adUnitId = adUnitId;
    }

    /**
     * Since platform is still null and nothing has been tried, moveToNextPlatform picks the first
     * configured platform.
     */
    public MobInterstitialAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        moveToNextPlatform();
    }

    /**
     * Builds the adapter for the current platform on first request and caches it, so switching
     * back to a platform reuses its earlier adapter and load state.
     */
    private PlatformInterstitialAd getCurrentAd() {
        if (adsByPlatform == null) {
            adsByPlatform = new HashMap<>();
        }
        PlatformInterstitialAd ad = adsByPlatform.get(platform);
        if (ad == null) {
            ad = InterstitialAdBuilder.build(context, platform, adUnitId, getInternalObserver());
            adsByPlatform.put(platform, ad);
        }
        return ad;
    }

    @Override
    public void show() {
        // A show requested while loading, or before any load, is remembered in pendingShow and
        // replayed by notifyLoad once a load succeeds.
        if (getCurrentAd().isLoading()) {
            pendingShow = true;
        } else if (!getCurrentAd().isLoaded()) {
            pendingShow = true;
            load();
        } else {
            if (pendingShow) {
                pendingShow = false;
            }
            getCurrentAd().show();
        }
    }

    @Override
    public void load() {
        if (getCurrentAd().isLoading()) {
            return;
        }
        getCurrentAd().load();
    }

    @Override
    public void setObserver(MobAdObserver observer) {
        this.observer = observer;
    }

    @Override
    public boolean isLoading() {
        return getCurrentAd().isLoading();
    }

    @Override
    public boolean isLoaded() {
        return getCurrentAd().isLoaded();
    }

    private MobAdObserver getInternalObserver(){
        if(internalObserver == null){
            internalObserver = new MobAdObserver(){
                @Override
                public void onClose() {
                    notifyClose();
                }

                @Override
                public void onFailedLoad(int errorCode) {
                    // Fall over to the next platform, up to 5 consecutive failures
                    failureCount++;
                    // With two configured platforms, the first failure switches to the second and
                    // reloads, and the next failure switches back. After the sixth consecutive
                    // failure no switch happens, but every failure is still reported.
                    if (failureCount <= 5) {
                        moveToNextPlatform();
                        load();
                    }
                    notifyFailedLoad(errorCode);
                }

                @Override
                public void onLoad() {
                    // A successful load resets the count, so five more switches are allowed after
                    // the next failure.
                    failureCount = 0;
                    notifyLoad();
                }

                @Override
                public void onClicked() {
                    notifyClicked();
                }

                @Override
                public void onImpression() {
                    notifyImpression();
                }
            };
        }
        return internalObserver;
    }

    private void notifyClose() {
        observer.onClose();
    }

    private void notifyFailedLoad(int errorCode) {
        observer.onFailedLoad(errorCode);
    }

    private void notifyLoad() {
        observer.onLoad();
        // Replays a deferred show; show clears pendingShow before displaying the ad.
        if (pendingShow) {
            show();
        }
    }

    private void notifyClicked() {
        observer.onClicked();
    }

    private void notifyImpression() {
        observer.onImpression();
    }

    /**
     * Forces a platform and forgets which ones were tried, so rotation starts afresh from this
     * one.
     */
    public void setPlatform(String platform){
        this.platform = platform;
        if(triedPlatforms != null)
            triedPlatforms.clear();
    }

    /**
     * Marks the current platform as tried and picks the first configured platform not yet tried.
     * When every platform has been tried, the set is cleared and the first in config order is
     * picked. For example, with a,b,c: from a it picks b, and from b it picks c. From c the tried
     * set reaches three and clears, so a is picked again.
     */
    public void moveToNextPlatform(){
        if(triedPlatforms == null)
            triedPlatforms = new HashSet<>();
        if(platform != null)
            triedPlatforms.add(platform);

        String[] availablePlatforms = InterstitialAdBuilder.getAvailablePlatforms();
        if(triedPlatforms.size() == availablePlatforms.length)
            triedPlatforms.clear();
        for(int i=0; i<availablePlatforms.length; i++){
            if(!triedPlatforms.contains(availablePlatforms[i])){
                platform = availablePlatforms[i];
                break;
            }
        }
    }
}
