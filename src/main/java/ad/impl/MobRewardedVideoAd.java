/*
 * Wraps rewarded video adapters behind PlatformRewardedVideoAd, caching one adapter per platform
 * name and delegating to the current one. The caller's observer is passed to the adapter on every
 * access, so adapter events go straight to it with no internal layer. Platform selection uses the
 * same tried-set rotation as the interstitial wrapper.
 */
package ad.impl;

import ad.Config;
import ad.builder.RewardedVideoAdBuilder;
import ad.def.MobRewardedVideoAdObserver;
import ad.def.PlatformRewardedVideoAd;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;

public class MobRewardedVideoAd implements PlatformRewardedVideoAd {
    private Context context;
    private HashMap<String, PlatformRewardedVideoAd> adsByPlatform;
    private String platform;
    private boolean pendingShow;
    private MobRewardedVideoAdObserver observer;
    private String adUnitId;
    private HashSet<String> triedPlatforms;

    public MobRewardedVideoAd(Context context, String platform, String adUnitId, MobRewardedVideoAdObserver observer) {
        this.context = context;
        this.observer = observer;
        this.platform = platform;
        this.adUnitId = adUnitId;
    }

    public MobRewardedVideoAd(Context context, String adUnitId, MobRewardedVideoAdObserver observer) {
        this.context = context;
        this.observer = observer;
        this.adUnitId = adUnitId;
        moveToNextPlatform();
    }

    /**
     * Resolves the unit id for the current platform through Config, whereas load(String) passes
     * its argument to the adapter unchanged.
     */
    public void load(){
        getCurrentAd().load(Config.getAdUnitId(platform, adUnitId));
    }

    private PlatformRewardedVideoAd getCurrentAd(){
        if(adsByPlatform == null)
            adsByPlatform = new HashMap<>();
        PlatformRewardedVideoAd ad = adsByPlatform.get(platform);
        if(ad == null) {
            ad = RewardedVideoAdBuilder.build(context, platform);
            adsByPlatform.put(platform, ad);
        }
        // Keep the platform ad reporting to the current observer
        ad.setObserver(observer);
        return ad;
    }

    @Override
    public boolean isLoaded() {
        return getCurrentAd().isLoaded();
    }

    @Override
    public void show() {
        // If the ad is not loaded, this starts a load and returns without displaying, so show must
        // be called again once loading finishes.
        if(!getCurrentAd().isLoaded()){
            pendingShow = true;
            load();
        }
        else{
            if(pendingShow){
                pendingShow = false;
            }
            getCurrentAd().show();
        }
    }

    @Override
    public void load(String adUnitId) {
        getCurrentAd().load(adUnitId);
    }

    @Override
    public void setObserver(MobRewardedVideoAdObserver observer) {
        this.observer = observer;
    }

    /**
     * Forces a platform and clears the tried set so that rotation restarts from this one.
     */
    public void setPlatform(String platform){
        this.platform = platform;
        if(triedPlatforms != null)
            triedPlatforms.clear();
    }

    /**
     * Marks the current platform as tried and selects the first untried configured one, starting
     * again from the first when every configured platform has been tried.
     */
    public void moveToNextPlatform(){
        if(triedPlatforms == null)
            triedPlatforms = new HashSet<>();
        if(platform != null)
            triedPlatforms.add(platform);

        String[] availablePlatforms = RewardedVideoAdBuilder.getAvailablePlatforms();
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
