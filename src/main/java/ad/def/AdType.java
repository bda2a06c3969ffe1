/*
 * Holds the string names of ad kinds as shared constants.
 */
package ad.def;

public class AdType {
    public static final String INTERSTITIAL = "interstitial";
    public static final String REWARDS = "REWARDS";
    public static final String BANNER = "banner";
}
