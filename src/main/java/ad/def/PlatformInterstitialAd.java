/*
 * Contract shared by the platform interstitial adapters and the wrapper MobInterstitialAd, so the
 * two can be used interchangeably.
 */
package ad.def;

public interface PlatformInterstitialAd {
    void show();
    void load();
    void setObserver(MobAdObserver observer);
    boolean isLoading();
    boolean isLoaded();
}
