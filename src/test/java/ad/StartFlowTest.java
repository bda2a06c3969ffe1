/*
 * Walks the launcher path under Robolectric, starting from the manifest's launch intent.
 * SplashActivity starts PrivacyActivity, and the privacy result is handed back to the splash by
 * hand. On accept the splash shows its image, then moves to WelcomeActivity, whose three pager
 * pages lead to LoadScreenActivity and the messenger MainActivity. Robolectric only records
 * started activities, so each next one is read from the shadow's queue and built from that intent.
 * Static library state is reset around each test; a reset in mid-test models a second process
 * start, where only stored preferences survive and the splash goes straight to the load screen.
 */
package ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ad.activity.PrivacyActivity;
import ad.activity.SplashActivity;
import ad.activity.WelcomeActivity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import tools.social.messengerapps.activity.LoadScreenActivity;
import tools.social.messengerapps.activity.MainActivity;

/** The launcher's privacy, splash and welcome steps before the home activity. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * Kept after startToPrivacyPage so the accept test can start the splash a second time with the
     * same intent.
     */
    private Intent launch;
    private ActivityController<SplashActivity> splash;
    /**
     * Kept so receiveResult can answer the exact request the splash made.
     */
    private Intent privacyIntent;
    /**
     * The page tests tap or press back on; it is built from privacyIntent, not started by the
     * splash.
     */
    private PrivacyActivity privacy;

    @Before
    public void setUp() throws Exception {
        // Clears static fields but does not read the config, so the splash itself starts from
        // nothing stored in memory.
        FreshProcess.reset();
    }

    private void startToPrivacyPage() throws Exception {
        // As the launcher starts the app: the manifest's MAIN / LAUNCHER activity.
        launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Confirms the manifest's launcher entry is the splash before the test builds it.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        // Robolectric records the splash's start request instead of launching it, so the privacy
        // page is built from the recorded intent.
        privacyIntent = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacyIntent.getComponent().getClassName());
        privacy = Robolectric.buildActivity(PrivacyActivity.class, privacyIntent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        FreshProcess.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns null when nothing was started, so a test can assert that a step ended without a next
     * activity.
     */
    private static String nextStarted(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStartShowsPrivacyPageAndBackEndsTheStart() throws Exception {
        startToPrivacyPage();
        assertEquals("Start", ((Button) privacy.findViewById(3)).getText().toString());
        assertEquals("By tapping Start you accept our Privacy Policy.",
                ((TextView) privacy.findViewById(4)).getText().toString());

        // Back finishes the page with whatever result code it set. That code is passed to the
        // splash as the system would, and the splash must then finish without starting anything.
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());
        shadowOf(splash.get()).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), null);
        assertTrue(splash.get().isFinishing());
        assertEquals(null, nextStarted(splash.get()));
    }

    @Test
    public void acceptLeadsThroughSplashAndWelcomePagesToTheMainScreen() throws Exception {
        startToPrivacyPage();
        // Taps the Start button; the privacy page finishes and its result code is handed to the
        // splash below, as with back.
        privacy.findViewById(3).performClick();
        assertTrue(privacy.isFinishing());
        shadowOf(splash.get()).receiveResult(privacyIntent, shadowOf(privacy).getResultCode(), null);
        // The splash image is the first child of the first child of the content view; a drawable
        // must be set as soon as the accepted result arrives, before any idle.
        ViewGroup content = splash.get().findViewById(android.R.id.content);
        ImageView splashImage = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertNotNull(splashImage.getDrawable());

        // Idling lets the splash's posted work run; after it the splash has finished and recorded
        // the start of the welcome activity.
        idle();
        assertTrue(splash.get().isFinishing());
        Intent welcomeIntent = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcomeIntent.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, welcomeIntent).setup().get();
        // Lets the pager lay out its pages so their views and positions exist for the checks
        // below.
        idle();
        ViewPager pager = welcome.findViewById(1);
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(3, pages.getCount());
        TextView title = pages.getItem(0).getView().findViewById(4);
        assertEquals("All messengers", title.getText().toString());
        // the body text fills the space down to the navigation text, 8 dp above it
        TextView body = pages.getItem(0).getView().findViewById(5);
        TextView firstNext = pages.getItem(0).getView().findViewById(7);
        // Worked case: if the next text's top were 400 px and 8 dp converted to 8 px, the body's
        // bottom must be 392.
        assertEquals(firstNext.getTop() - Util.dpiToPixels(welcome, 8), body.getBottom());
        String[] buttons = {">>", ">>", "Got it"};
        // Each pass checks that the pager is on page i and that the button shows the expected
        // text, then taps it. The two ">>" taps move one page on, and the "Got it" tap on the last
        // page finishes the welcome activity.
        for (int i = 0; i < buttons.length; i++) {
            assertEquals(i, pager.getCurrentItem());
            TextView next = pages.getItem(i).getView().findViewById(7);
            assertEquals(buttons[i], next.getText().toString());
            assertFalse(welcome.isFinishing());
            next.performClick();
            idle();
        }
        assertTrue(welcome.isFinishing());
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoadScreenActivity.class.getName(), home.getComponent().getClassName());

        // The load screen records its start of MainActivity during setup, with no idle needed.
        LoadScreenActivity load = Robolectric.buildActivity(LoadScreenActivity.class, home).setup().get();
        Intent main = shadowOf(load).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity mainScreen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        idle();
        RecyclerView grid = mainScreen.findViewById(tools.social.messengerapps.R.id.rcv);
        // More than one item shows that the grid has been filled, not merely created.
        assertTrue(grid.getAdapter().getItemCount() > 1);

        FreshProcess.reset(); // a second start in a new process: only the stored values remain
        // Reuses the first launch intent. After idling, the splash finishes and goes straight to
        // the load screen with no privacy or welcome page, because the stored preferences outlive
        // the reset while the static fields do not.
        SplashActivity second = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        idle();
        assertTrue(second.isFinishing());
        assertEquals(LoadScreenActivity.class.getName(), nextStarted(second));
    }
}
