/*
 * Drives the ad library's Mob, GL and AF entry points through the sample home activity under
 * Robolectric. Static library state is reset by FreshProcess before and after each test, and setUp
 * reads the stored config as the splash step would. Main-looper idling releases posted work. One
 * test swaps the JVM-wide ProxySelector so GL's request fails without a connection. Another clears
 * the SDK's private devKey by reflection to see what AF.init and AppsFlyer.init pass in.
 */
package ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.activity.ExitActivity;
import ad.activity.MainActivity;
import ad.impl.MobRewardedVideoAd;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The library's public calls (Mob, GL, AF) from its sample home. */
@RunWith(RobolectricTestRunner.class)
public class AdCallsTest {
    @Before
    public void setUp() throws Exception {
        // The reset comes before Config.init so the config is read fresh against this test's
        // Application, not one kept from an earlier test.
        FreshProcess.reset();
        // the launcher's SplashActivity has read the config before any home activity runs
        Config.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        FreshProcess.reset();
    }

    private static void idle() {
        // idle runs only tasks already due on the main looper; delayed tasks need idleFor with a
        // duration.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backOnSampleHomeShowsExitAdThenExitPageClosingAfterOneSecond() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work the home posts during setup run before the back key arrives.
        idle();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The home must be finishing as soon as the key is handled; the idle after it lets any
        // posted work start the exit page, which Robolectric records instead of launching.
        assertTrue(home.isFinishing());
        idle();
        Intent exitIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exitIntent.getComponent().getClassName());

        ExitActivity exit = Robolectric.buildActivity(ExitActivity.class, exitIntent).setup().get();
        assertEquals("Goodbye, see you soon!", ((TextView) exit.findViewById(3)).getText().toString());
        // Two 500 ms steps bracket the one-second close: at 500 ms the page is still open, at 1000
        // ms it is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(exit.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(exit.isFinishing());
    }

    @Test
    public void pauseLoadsAndResumeShowsTheResumeAd() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Read from Mob's private static field so the test watches the same ad object that pause
        // loads and resume shows.
        MobRewardedVideoAd resumeAd = (MobRewardedVideoAd) FreshProcess.get(Mob.class, "rewardedAd");
        // Two rounds check that each pause loads again after the previous resume used the video
        // up.
        for (int i = 0; i < 2; i++) {
            home.pause();
            idle();
            assertTrue(resumeAd.isLoaded());
            home.resume();
            idle();
            // a shown video is used up
            assertFalse(resumeAd.isLoaded());
        }
    }

    @Test
    public void glShowOnExitWithoutNetworkFinishesAtOnce() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the default network marked inactive, showOnExit finishes the home at once, so no
        // idle is needed before the check.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        GL.showOnExit(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void glFailedFetchFinishesWaitingShowOnExit() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Kept so the finally block can restore it; the default selector is process-wide and would
        // otherwise reach later tests.
        ProxySelector system = ProxySelector.getDefault();
        // GL's API host is fixed: the request must fail here before any connection is tried
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Throwing from select makes the HTTP client fail while choosing a route, before
                // any socket is opened.
                throw new IllegalStateException("no network in tests: " + uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            GL.showOnExit(home);
            // No load has run yet, so showOnExit waits instead of finishing.
            assertFalse(home.isFinishing());
            // initialize starts the load; its failure arrives asynchronously and must finish the
            // waiting home, hence the polling wait.
            GL.initialize(home);
            waitUntilFinishing(home);
            assertTrue(home.isFinishing());

            // after the failed load a later exit, with no initialize call, still finishes
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            GL.showOnExit(again);
            waitUntilFinishing(again);
            assertTrue(again.isFinishing());
        } finally {
            ProxySelector.setDefault(system);
        }
    }

    private static void waitUntilFinishing(MainActivity activity) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about five seconds), idling the main looper each
        // round so work posted from other threads runs. It returns quietly on timeout and leaves
        // the failure to the caller's assertion.
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void afInitHandsManifestKeyToAppsFlyer() throws Exception {
        // devKey is private in the SDK singleton; reflection clears it so each init call must set
        // it anew.
        Field devKey = AppsFlyerLib.class.getDeclaredField("devKey");
        devKey.setAccessible(true);
        devKey.set(AppsFlyerLib.getInstance(), null);
        AF.init(RuntimeEnvironment.getApplication());
        assertEquals("YOUR_AF_ID", devKey.get(AppsFlyerLib.getInstance()));

        // Cleared again so the second assertion proves AppsFlyer.init sets the key itself rather
        // than leaving AF.init's value in place.
        devKey.set(AppsFlyerLib.getInstance(), null);
        AppsFlyer.init(RuntimeEnvironment.getApplication());
        assertEquals("YOUR_AF_ID", devKey.get(AppsFlyerLib.getInstance()));
    }
}
