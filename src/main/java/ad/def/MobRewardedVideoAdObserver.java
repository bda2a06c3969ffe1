/*
 * Rewarded video callbacks with empty default bodies; subclasses override only what they handle,
 * such as onRewarded.
 */
package ad.def;

public class MobRewardedVideoAdObserver {
    public void onLoaded(){}
    public void onClosed(){}
    public void onRewarded(MobRewardItem rewardItem){}
    public void onFailedToLoad(int errorCode){}
    public void onRewardCompleted(){}
}
