package tools.social.messengerapps.LanChat.utils;

import android.content.Context;
import android.content.SharedPreferences;

import tools.social.messengerapps.App;

/**
 * Login flag and user name of the LAN chat, kept in SharedPreferences.
 */
public class PreferencesHelper {

    private static final String NAME = "lan_chat";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_USER_NAME = "userName";

    private static SharedPreferences getPreferences() {
        return App.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLogin() {
        return getPreferences().getBoolean(KEY_LOGIN, false);
    }

    public static void setLogin(boolean login) {
        getPreferences().edit().putBoolean(KEY_LOGIN, login).apply();
    }

    /**
     * @return the saved user name, or null when none is saved
     */
    public static String getUserName() {
        return getPreferences().getString(KEY_USER_NAME, null);
    }

    public static void setUserName(String userName) {
        getPreferences().edit().putString(KEY_USER_NAME, userName).apply();
    }
}
