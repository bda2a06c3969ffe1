/*
 * Thin static wrappers that show the soft keyboard for a view or hide it for a window token, each
 * fetching the InputMethodManager anew from the App context.
 */
package tools.social.messengerapps.LanChat.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import tools.social.messengerapps.App;

/**
 * Shows and hides the soft keyboard.
 */
public class ImmHelper {

    private static InputMethodManager getManager() {
        return (InputMethodManager) App.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * SHOW_IMPLICIT marks the request as not explicitly made by the user.
     */
    public static void showSoftInput(View view) {
        getManager().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(IBinder windowToken) {
        getManager().hideSoftInputFromWindow(windowToken, 0);
    }
}
