/*
 * Contract shared by the rewarded video adapters and MobRewardedVideoAd; load takes the unit id on
 * each call.
 */
package ad.def;

public interface PlatformRewardedVideoAd {
    boolean isLoaded();
    void show();
    void load(String adUnitId);
    void setObserver(MobRewardedVideoAdObserver observer);
}
