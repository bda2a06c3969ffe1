package tools.social.messengerapps.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

/**
 * Asks the user to rate the app. The launch count and the first launch date are kept in
 * SharedPreferences; once the user rates or declines, isRate is true and the dialog stops.
 */
public class RateThisApp {
    private static final String PREF_NAME = "RateThisApp";
    private static final String KEY_INSTALL_DATE = "install_date";
    private static final String KEY_LAUNCH_TIMES = "launch_times";
    private static final String KEY_RATED = "rated";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private static Config sConfig;

    public static class Config {
        private final int installDays;
        private final int launchTimes;
        private String url;

        public Config(int installDays, int launchTimes) {
            this.installDays = installDays;
            this.launchTimes = launchTimes;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static void init(Config config) {
        sConfig = config;
    }

    /** Call once per launch: counts it and keeps the date of the first one. */
    public static void onCreate(Context context) {
        SharedPreferences pref = getPrefs(context);
        SharedPreferences.Editor editor = pref.edit();
        if (pref.getLong(KEY_INSTALL_DATE, 0) == 0) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    /** Shows the dialog only when not yet rated and both the days and the launches are reached. */
    public static boolean showRateDialogIfNeeded(Context context, int themeId) {
        SharedPreferences pref = getPrefs(context);
        long days = (System.currentTimeMillis() - pref.getLong(KEY_INSTALL_DATE, System.currentTimeMillis())) / DAY_MILLIS;
        if (!isRate(context) && days >= sConfig.installDays
                && pref.getInt(KEY_LAUNCH_TIMES, 0) >= sConfig.launchTimes) {
            showRateDialog(context, new AlertDialog.Builder(context, themeId));
            return true;
        }
        return false;
    }

    /** True once the user has rated or declined. */
    public static boolean isRate(Context context) {
        return getPrefs(context).getBoolean(KEY_RATED, false);
    }

    public static void showRateDialogOnBack(Context context) {
        showRateDialog(context, new AlertDialog.Builder(context));
    }

    private static void showRateDialog(Context context, AlertDialog.Builder builder) {
        builder.setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks!")
                .setPositiveButton("Rate now", (dialog, which) -> {
                    setRated(context);
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(sConfig.url)));
                })
                .setNegativeButton("No, thanks", (dialog, which) -> setRated(context))
                .show();
    }

    private static void setRated(Context context) {
        getPrefs(context).edit().putBoolean(KEY_RATED, true).apply();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
