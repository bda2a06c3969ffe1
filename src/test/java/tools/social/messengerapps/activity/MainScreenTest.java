/*
 * Exercises MainActivity under Robolectric with the applist table rewritten before each test, so
 * the home grid holds known web apps. The helpers start the activity and run the main looper, tap
 * grid tiles with or without idling, read tile titles after a forced layout, and find the WebView
 * in the fragment tagged "web". The tests cover opening a page from the grid and backing through
 * its history, toggling apps on the Add page, the URL dialog, the installed-messenger list, the
 * rating and exit flow on back, sharing, and the unpaid purchase answer.
 */
package tools.social.messengerapps.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tools.social.messengerapps.App;
import tools.social.messengerapps.R;
import tools.social.messengerapps.ads.MyAdmobController;
import tools.social.messengerapps.utils.Contain;
import tools.social.messengerapps.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tools.social.messengerapps.LockTestSupport.install;

/** The main screen, started as LoadScreenActivity starts it, on web apps of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * data: URLs, so loading a page needs no network.
     */
    private static final String PAGE_A = "data:text/html,<p>alpha</p>";
    private static final String PAGE_B = "data:text/html,<p>beta</p>";

    @Before
    public void setUp() {
        MyAdmobController.flagQC = 1; // static: a former test's ad cooldown must not carry over
        // Clears and refills the table the grid reads: Alpha and Gamma have show 1, Beta has show
        // 0.
        SQLiteDatabase db = Utils.loadDB("applist.db", RuntimeEnvironment.getApplication());
        db.execSQL("DELETE FROM applist");
        String insert = "INSERT INTO applist (title, icon, link, show, id) VALUES (?, ?, ?, ?, ?)";
        db.execSQL(insert, new Object[]{"Alpha", "add", PAGE_A, 1, 10});
        db.execSQL(insert, new Object[]{"Beta", "add", PAGE_B, 0, 11});
        db.execSQL(insert, new Object[]{"Gamma", "add", PAGE_B, 1, 12});
        db.close();
    }

    @Test
    public void gridOpensTheWebPageAndBackStepsBackInIt() {
        MainActivity a = start();
        // Only rows with show 1 appear, followed by the Add tile.
        assertEquals(Arrays.asList("Alpha", "Gamma", "Add"), titles(a.findViewById(R.id.rcv)));

        // Without idling, the state right after the click is visible: the ad shown and the page
        // not yet open.
        tapNoIdle(a, 0);
        assertNull(a.getSupportFragmentManager().findFragmentByTag("web")); // the ad shows first
        // Idling runs the queued work that follows the ad and adds the web fragment.
        idle();
        WebView web = webView(a);
        assertEquals(PAGE_A, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(PAGE_A); // the page's history: a link to PAGE_B followed
        shadowOf(web).pushEntryToHistory(PAGE_B);

        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.applist, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        a.onBackPressed(); // closes the screen on top, the hidden page stays where it is
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("applist"));
        assertEquals(PAGE_B, web.getOriginalUrl());

        // With the screen on top gone, back steps the WebView's history from PAGE_B to PAGE_A.
        a.onBackPressed();
        idle();
        assertEquals(PAGE_A, web.getOriginalUrl());
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("web"));
        // With no history left, back removes the web fragment.
        a.onBackPressed();
        idle();
        assertNull(a.getSupportFragmentManager().findFragmentByTag("web"));

        tapNoIdle(a, 0); // within the ad cool-down: the page opens at once
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag("web"));
    }

    @Test
    public void addTileTogglesAnAppAndTheGridFollows() {
        MainActivity a = start();
        tap(a.findViewById(R.id.rcv), 2); // Add
        // The applist page lists every row, whether shown or not.
        View page = a.getSupportFragmentManager().findFragmentByTag("applist").getView();
        RecyclerView all = page.findViewById(R.id.rcv);
        assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), titles(all));

        all.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.add).performClick(); // Beta in
        all.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.add).performClick(); // Alpha out
        // Back returns to the grid, which now follows the toggled show flags.
        page.findViewById(R.id.back).performClick();
        idle();
        assertEquals(Arrays.asList("Beta", "Gamma", "Add"), titles(a.findViewById(R.id.rcv)));
    }

    @Test
    public void urlDialogOpensItsPage() {
        MainActivity a = start();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is open at once.
        drawer.openDrawer(GravityCompat.START, false);
        NavigationView nav = a.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.browser, 0);
        // Advances the looper 400 ms, so work the menu action posted, delayed work included, runs
        // and the dialog appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.url)).setText("localhost/page");
        dialog.findViewById(R.id.go).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("http://localhost/page", shadowOf(webView(a)).getLastLoadedUrl());
    }

    @Test
    public void messengerListShowsAnInstalledMessengerAndTapOpensIt() throws InterruptedException {
        // The first package name in the app's messenger list.
        String pkg = Contain.listAppCheck().iterator().next();
        install(pkg, "Messenger");
        install("org.example.notes", "Notes"); // not a messenger: left out
        MainActivity a = start();
        // Waits up to 500 × 10 ms = 5 s for the progress view to be gone, idling the looper each
        // round, because the list fills from work on another thread.
        for (int i = 0; i < 500 && a.findViewById(R.id.progress).getVisibility() != View.GONE; i++) {
            Thread.sleep(10);
            idle();
        }
        RecyclerView list = a.findViewById(R.id.rcvSocial);
        idle();
        // Only the installed messenger is listed; the notes app is not.
        assertEquals(1, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        // The tap launches an activity in that package.
        assertEquals(pkg, started.getComponent().getPackageName());
    }

    @Test
    public void backOffersTheRatingThenTwoPressesExit() {
        MainActivity a = start();
        // The first back shows the rating dialog instead of leaving.
        a.onBackPressed();
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        rate.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();

        // After the rating is declined, one back only warns and the next one finishes.
        a.onBackPressed();
        assertEquals("Press again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void navShareOffersTheStoreLink() {
        MainActivity a = start();
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.share, 0);
        idle();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the store listing's id parameter.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=tools.social.my.messenger.apps"));
    }

    @Test
    public void buyProGetsTheUnpaidAnswerAndAdsStay() {
        MainActivity a = start();
        a.findViewById(R.id.buypro).performClick();
        // The click ends with the unpaid toast, and the pro flag stays off.
        assertEquals("Purchase not completed", ShadowToast.getTextOfLatestToast());
        assertFalse(App.isProVersion());
        ViewGroup banner = a.findViewById(R.id.adView_container);
        // The banner container keeps its AdView and stays visible.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    private static MainActivity start() {
        // setup takes the activity through create, start and resume until it is visible; idling
        // then runs what those steps posted.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return a;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void tapNoIdle(MainActivity a, int position) {
        ((RecyclerView) a.findViewById(R.id.rcv)).findViewHolderForAdapterPosition(position).itemView.performClick();
        // Commits the fragment transactions the click queued, without running other main-looper
        // work.
        a.getSupportFragmentManager().executePendingTransactions();
    }

    private static List<String> titles(RecyclerView grid) {
        // An exact 1080 px width and an unspecified height let the RecyclerView lay out every
        // item, so the children cover the whole list and not only a screen's worth.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.textname)).getText().toString());
        }
        return titles;
    }

    private static WebView webView(MainActivity a) {
        // Throws a NullPointerException when no fragment is tagged "web".
        return a.getSupportFragmentManager().findFragmentByTag("web").getView().findViewById(R.id.webview);
    }
}
