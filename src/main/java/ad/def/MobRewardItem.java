package ad.def;

/**
 * The reward a rewarded video grants, as passed to MobRewardedVideoAdObserver.onRewarded.
 */
public interface MobRewardItem {
    String getType();
    int getAmount();
}
