/*
 * Test helpers that shape Robolectric's package manager and app-ops state and press keys on
 * screen. install makes a package visible with a label and a launcher activity.
 * grantUsageAccessOnFirstTap walks the usage-access round trip, using setUsageAccess to change the
 * app-op. typePin and clearPin press keypad buttons found by their text through press, which
 * searches the view tree depth first.
 */
package tools.social.messengerapps;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Installed apps, usage access and typing on the PIN keypad for the lock and time tests. */
public class LockTestSupport {

    public static void install(String packageName, String label) {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
        // The launcher activity is named after the package plus ".Main"; with the MAIN/LAUNCHER
        // filter, queries for launchable apps find it.
        ComponentName launcher = new ComponentName(packageName, packageName + ".Main");
        IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
        filter.addCategory("android.intent.category.LAUNCHER");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    /**
     * As after a fresh install, usage access is off: the first tap on button opens its settings
     * page, the user turns it on there and comes back.
     */
    public static void grantUsageAccessOnFirstTap(Activity activity, View button) {
        // Starts from MODE_DEFAULT, the mode before the user has chosen, and expects the click to
        // open the settings page.
        setUsageAccess(activity, AppOpsManager.MODE_DEFAULT);
        button.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        // Access is granted before the result is delivered, so the activity's result handling
        // finds it on.
        setUsageAccess(activity, AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
    }

    public static void setUsageAccess(Activity activity, int mode) {
        AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
        // Recorded for the usage-stats op under this process's uid and the activity's package.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), activity.getPackageName(), mode);
    }

    /** Presses DEL until the keypad is empty, as after a refused entry. */
    public static void clearPin(View root) {
        // Four DEL presses empty up to four digits; a press that finds no DEL key is ignored.
        for (int i = 0; i < 4; i++) press(root.findViewById(R.id.pin_lock_view), "DEL");
    }

    /** Presses the keypad digits inside root's pin_lock_view. */
    public static void typePin(View root, String pin) {
        View pad = root.findViewById(R.id.pin_lock_view);
        for (char digit : pin.toCharArray()) {
            // Each character must match a button's text exactly, or the test fails and names the
            // key.
            if (!press(pad, String.valueOf(digit))) throw new AssertionError("no key " + digit);
        }
    }

    private static boolean press(View view, String key) {
        // contentEquals compares against the button's CharSequence text; the result is
        // performClick's, which is true when a click listener ran.
        if (view instanceof Button && key.contentEquals(((Button) view).getText())) {
            return view.performClick();
        }
        // Children are searched in order, and the first match ends the search.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (press(((ViewGroup) view).getChildAt(i), key)) return true;
            }
        }
        return false;
    }
}
