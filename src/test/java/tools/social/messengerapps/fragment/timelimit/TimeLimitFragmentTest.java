/*
 * Tests of the time-limit screen opened from MainActivity's btnTimeLimit button. The first test
 * reads the first row of the device-app list and the web list. It taps radio buttons and reads the
 * stored limits from the SharedPrefs singleton. It then closes and reopens the screen to check
 * that the choices come back checked. The second test sets usage access to allowed beforehand and
 * expects the screen to open on the first tap.
 */
package tools.social.messengerapps.fragment.timelimit;

import android.app.AppOpsManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

import tools.social.messengerapps.R;
import tools.social.messengerapps.activity.MainActivity;
import tools.social.messengerapps.utils.SharedPrefs;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tools.social.messengerapps.LockTestSupport.grantUsageAccessOnFirstTap;
import static tools.social.messengerapps.LockTestSupport.install;
import static tools.social.messengerapps.LockTestSupport.setUsageAccess;

@RunWith(RobolectricTestRunner.class)
public class TimeLimitFragmentTest {
    private MainActivity main;

    @Test
    public void listsAppsAndWebAppsAndKeepsTheChosenLimit() {
        install("com.whatsapp", "WhatsApp");
        ShadowSettings.setCanDrawOverlays(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first tap is made through the usage-access helper, so later taps open the screen.
        grantUsageAccessOnFirstTap(main, main.findViewById(R.id.btnTimeLimit));

        View app = open(R.id.rcvDevice);
        // Listing the apps alone leaves the "timelimit" preferences empty; only a radio tap stores
        // a value.
        assertTrue(main.getSharedPreferences("timelimit", Context.MODE_PRIVATE).getAll().isEmpty()); // shown, not chosen
        assertEquals("WhatsApp", ((TextView) app.findViewById(R.id.tvAppName)).getText().toString());
        app.findViewById(R.id.rd3).performClick();
        View web = open(R.id.rcvWeb);
        // The web row's title text is used as its key in SharedPrefs, where device apps use the
        // package name.
        String title = ((TextView) web.findViewById(R.id.tvAppName)).getText().toString();
        web.findViewById(R.id.rd2).performClick();
        settle();
        // The stored value is one less than the radio number: rd3 stores 2 and rd2 stores 1.
        assertEquals(2, (int) SharedPrefs.getInstance().get("com.whatsapp", Integer.class));
        assertEquals(1, (int) SharedPrefs.getInstance().get(title, Integer.class));

        // Back removes the "timelimit" fragment, so the next open() clicks the main button again.
        screen().findViewById(R.id.back).performClick();
        settle();
        // Each reopened row is expected to check the radio matching its stored value.
        assertTrue(((RadioButton) open(R.id.rcvDevice).findViewById(R.id.rd3)).isChecked());
        assertTrue(((RadioButton) open(R.id.rcvWeb).findViewById(R.id.rd2)).isChecked());
    }

    @Test
    public void opensAtOnceWhenUsageAccessIsAlreadyOn() {
        ShadowSettings.setCanDrawOverlays(true);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Sets the app-op mode to allowed directly, so no permission step comes before the click.
        setUsageAccess(main, AppOpsManager.MODE_ALLOWED);
        main.findViewById(R.id.btnTimeLimit).performClick();
        settle();
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("timelimit"));
    }

    /** Opens the screen from the main button when it is not open, then gives the first row of a list. */
    private View open(int list) {
        // Clicks only when the screen is absent, so repeated calls reuse the open screen.
        if (main.getSupportFragmentManager().findFragmentByTag("timelimit") == null) {
            main.findViewById(R.id.btnTimeLimit).performClick();
        }
        settle();
        RecyclerView rcv = screen().findViewById(list);
        // The view holder is null if the row is not laid out yet, which is why settle runs first.
        return rcv.findViewHolderForAdapterPosition(0).itemView;
    }

    private View screen() {
        return main.getSupportFragmentManager().findFragmentByTag("timelimit").getView();
    }

    private static void settle() {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
