/*
 * Platform name constants; the builders compare configured names against ADMOB, ignoring case.
 */
package ad.def;

public class Platform {
    public static final String ADMOB = "admob";
    public static final String FACEBOOK = "facebook";
    public static final String UNITY_ADS = "unityads";
}
