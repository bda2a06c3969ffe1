/*
 * Each instance wraps the private "messengerapps" SharedPreferences file and exposes typed getters
 * and setters on fixed keys. Writes use apply(), so they reach memory at once and disk later. All
 * instances share the same underlying preferences, so a value put through one is visible through
 * the others.
 */
package tools.social.messengerapps.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings: passcode, first-run flag, open counts per package and the app last seen
 * in the foreground.
 */
public class SharedPre {
    private SharedPreferences preferences;

    public SharedPre(Context context) {
        preferences = context.getSharedPreferences("messengerapps", Context.MODE_PRIVATE);
    }

    public String getpin() {
        // Empty string when no passcode has been set.
        return preferences.getString("pin", "");
    }

    public void putpin(String pin) {
        preferences.edit().putString("pin", pin).apply();
    }

    public boolean getpincheck() {
        // Defaults to false, so the passcode screen is skipped until it is switched on.
        return preferences.getBoolean("pincheck", false);
    }

    public void putpincheck(boolean pincheck) {
        preferences.edit().putBoolean("pincheck", pincheck).apply();
    }

    /** True until the usage access page was opened once. */
    public boolean getisfirst() {
        return preferences.getBoolean("isfirst", true);
    }

    public void putisfirst(boolean isfirst) {
        preferences.edit().putBoolean("isfirst", isfirst).apply();
    }

    public int gettimeopenapp(String packageName) {
        // The key is "timeopen_" plus the package name, e.g. timeopen_com.whatsapp; a package
        // never counted reads 0.
        return preferences.getInt("timeopen_" + packageName, 0);
    }

    public void puttimeopenapp(String packageName, int time) {
        preferences.edit().putInt("timeopen_" + packageName, time).apply();
    }

    public String getappcurrent() {
        // Empty string until a foreground app has been recorded.
        return preferences.getString("appcurrent", "");
    }

    public void putappcurrent(String packageName) {
        preferences.edit().putString("appcurrent", packageName).apply();
    }

    public boolean getisloadconfig() {
        return preferences.getBoolean("isloadconfig", false);
    }

    public boolean getrfs() {
        return preferences.getBoolean("rfs", false);
    }
}
