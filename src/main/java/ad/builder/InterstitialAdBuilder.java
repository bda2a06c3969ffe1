/*
 * Lists the configured interstitial platforms and creates the adapter for a named platform. The
 * unit id is resolved through Config, and the given observer is attached before the adapter is
 * returned.
 */
package ad.builder;

import ad.Config;
import ad.adapter.AdMobInterstitialAd;
import ad.def.MobAdObserver;
import ad.def.Platform;
import ad.def.PlatformInterstitialAd;

import android.content.Context;

public class InterstitialAdBuilder {
    public static String[] getAvailablePlatforms(){
        return Config.getString("interstitial_ad_available_platforms").split(",");
    }

    public static PlatformInterstitialAd build(Context context, String platform, String adUnitId, MobAdObserver observer){
        PlatformInterstitialAd ad;
        // Matching ignores case, so ADMOB and admob both select the AdMob adapter; any other name,
        // including null, throws.
        if(Platform.ADMOB.equalsIgnoreCase(platform)){
            adUnitId = Config.getAdUnitId(platform, adUnitId);
            ad = new AdMobInterstitialAd(context, adUnitId);
        }
        else{
            throw new UnsupportedOperationException("Unknown platform "+platform);
        }
        ad.setObserver(observer);
        return ad;
    }
}
