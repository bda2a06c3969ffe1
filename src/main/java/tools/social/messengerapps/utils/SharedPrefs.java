package tools.social.messengerapps.utils;

import android.content.Context;
import android.content.SharedPreferences;

import tools.social.messengerapps.App;

/**
 * Time limit codes (0 off, 1 = 30, 2 = 60, 3 = 120 minutes) keyed by package name or web app title.
 */
public class SharedPrefs {
    private static SharedPrefs instance;

    public static synchronized SharedPrefs getInstance() {
        if (instance == null) {
            instance = new SharedPrefs();
        }
        return instance;
    }

    public void put(String key, int value) {
        preferences().edit().putInt(key, value).apply();
    }

    /** Only Integer values are stored; a missing key gives 0. */
    public <T> T get(String key, Class<T> type) {
        return type.cast(preferences().getInt(key, 0));
    }

    private SharedPreferences preferences() {
        return App.getContext().getSharedPreferences("timelimit", Context.MODE_PRIVATE);
    }
}
