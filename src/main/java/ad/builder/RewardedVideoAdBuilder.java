/*
 * Lists the configured rewarded-video platforms and creates the adapter for a named platform.
 * Unlike the interstitial builder, it neither resolves a unit id nor sets an observer, and leaves
 * both to the caller.
 */
package ad.builder;

import ad.Config;
import ad.adapter.AdMobRewardedVideoAd;
import ad.def.Platform;
import ad.def.PlatformRewardedVideoAd;

import android.content.Context;

public class RewardedVideoAdBuilder {
    public static String[] getAvailablePlatforms(){
        return Config.getString("reward_ad_available_platforms").split(",");
    }

    public static PlatformRewardedVideoAd build(Context context, String platform){
        PlatformRewardedVideoAd ad;
        if(Platform.ADMOB.equalsIgnoreCase(platform)){
            ad = new AdMobRewardedVideoAd(context);
        }
        else{
            throw new UnsupportedOperationException("Unknown platform "+platform);
        }
        return ad;
    }
}
