package tools.social.messengerapps.utils;

/**
 * App-wide ad settings. rfs and version are set by MainActivity from SharedPre on start.
 */
public class Config {
    public static boolean admob_show_banner = true;
    public static boolean admob_show_inter = true;
    public static boolean rfs = false;
    public static boolean version = true;
    /** Seconds between two interstitials. */
    public static int inter_delay = 30;
    public static String admob_banner = "YOUR_ADMOB_BANNER_ID";
    public static String admob_inter = "YOUR_ADMOB_INTERSTITIAL_ID";
}
