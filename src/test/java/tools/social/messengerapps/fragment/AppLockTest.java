/*
 * Robolectric tests of the app-lock list reached from MainActivity's drawer. Each test installs a
 * package, taps the lock icon in the first row and answers the "pinlock" fragment with typePin and
 * clearPin. The test then checks which drawable the icon was created from. setUp makes AsyncTask
 * work run inline on the calling thread and reports the overlay permission as granted. The last
 * test instead collects the AsyncTask jobs so they run after the screen's database has been
 * captured. Every lookup calls settle() first so fragment transactions and posted work have
 * finished.
 */
package tools.social.messengerapps.fragment;

import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tools.social.messengerapps.R;
import tools.social.messengerapps.activity.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static tools.social.messengerapps.LockTestSupport.clearPin;
import static tools.social.messengerapps.LockTestSupport.grantUsageAccessOnFirstTap;
import static tools.social.messengerapps.LockTestSupport.install;
import static tools.social.messengerapps.LockTestSupport.typePin;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    private MainActivity main;

    @Before
    public void setUp() {
        // Runnable::run executes each AsyncTask's background work at once on the calling thread,
        // so lists are filled before the test reads them.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void newPinTwiceThenDisableAndEnableFromTheLockList() {
        install("com.example.notes", "Notes");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        openLockList();
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("applock").getView().findViewById(R.id.rcv);
        grantUsageAccessOnFirstTap(main, lockIcon(list));

        // The first tap sets a new PIN: 1234, a mismatched 5678, a clear, then 1234 again. The
        // test expects the PIN screen removed and the icon showing ic_locked_en.
        lockIcon(list).performClick();
        typePin(pinScreen(), "1234");
        typePin(pinScreen(), "5678");
        clearPin(pinScreen());
        typePin(pinScreen(), "1234");
        settle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("pinlock"));
        assertIcon(R.drawable.ic_locked_en, lockIcon(list));

        // A second tap on a locked app asks to disable it. A wrong 0000 followed by a clear and
        // the stored 1234 returns the icon to ic_locked.
        lockIcon(list).performClick();
        assertEquals("Disable Notes PinCode", ((TextView) pinScreen().findViewById(R.id.textView)).getText().toString());
        typePin(pinScreen(), "0000");
        clearPin(pinScreen());
        typePin(pinScreen(), "1234");
        settle();
        assertIcon(R.drawable.ic_locked, lockIcon(list));

        // Re-enabling takes one entry of the stored PIN, with no confirmation step.
        lockIcon(list).performClick();
        typePin(pinScreen(), "1234");
        settle();
        assertIcon(R.drawable.ic_locked_en, lockIcon(list));
    }

    @Test
    public void mainListLocksAfterTheLockListWasClosed() {
        install("com.whatsapp", "WhatsApp");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settling after setup lets the main list load before the lock list opens; onBackPressed
        // then closes the lock list.
        settle();
        openLockList();
        main.onBackPressed();
        settle();
        RecyclerView list = main.findViewById(R.id.rcvSocial);
        grantUsageAccessOnFirstTap(main, lockIcon(list));

        lockIcon(list).performClick();
        typePin(pinScreen(), "4321");
        // Two equal entries set the PIN with no mismatch.
        typePin(pinScreen(), "4321");
        settle();
        assertIcon(R.drawable.ic_locked_en, lockIcon(list));
    }

    @Test
    public void lockListLoadKeepsTheScreensDatabaseThatClosesWithIt() {
        List<Runnable> loads = new ArrayList<>();
        // This replaces the inline executor from setUp, so the load runs only when the test calls
        // the collected jobs.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        install("com.whatsapp", "WhatsApp");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        SQLiteDatabase opened = screen.get().db;
        loads.forEach(Runnable::run);
        settle();
        // The test expects the database captured before the deferred load to be closed once the
        // activity is destroyed.
        screen.destroy();
        assertFalse(opened.isOpen());
    }

    private void openLockList() {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // Calls the drawer handler directly, as a tap on the lockapp item would.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.lockapp));
        settle();
    }

    private View pinScreen() {
        settle();
        // Throws a NullPointerException if no PIN screen is showing, so callers use it only after
        // tapping a lock icon.
        return main.getSupportFragmentManager().findFragmentByTag("pinlock").getView();
    }

    private View lockIcon(RecyclerView list) {
        settle();
        // Row 0 is expected to hold the app the test installed; the view holder exists only once
        // the list has been laid out.
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.cbLock);
    }

    private static void assertIcon(int drawable, View lock) {
        // Compares the resource id the background drawable was created from, not its pixels.
        assertEquals(drawable, shadowOf(lock.getBackground()).getCreatedFromResId());
    }

    private static void settle() {
        // idleFor runs main-looper tasks due within one second, including delayed ones, not only
        // those ready now.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
