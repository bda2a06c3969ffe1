package tools.social.messengerapps.LanChat.utils;

import android.widget.Toast;

import tools.social.messengerapps.App;

/**
 * Shows one toast at a time: a new one replaces the one still showing.
 */
public class MyToast {

    private static Toast toast;

    public static void show(int resId) {
        show(App.getContext().getString(resId));
    }

    public static void show(String text) {
        cancel();
        toast = Toast.makeText(App.getContext(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
