/*
 * Tests drive ListenService tick by tick. startAsAppDoes takes the start intent the Application
 * sent and builds the service. It reads the private mTimer and mTimerTask by reflection and
 * cancels the timer, so the task runs only when tick() calls it. foreground() adds a usage-stats
 * record newer than any before and ticks once. overlay() searches the views the service added to
 * the shadow WindowManager. The tests cover open counts, the skip overlay, the PIN overlay for
 * apps marked in the applock table, the reminder after 1800 ticks, and an addView that throws.
 */
package tools.social.messengerapps.service;

import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tools.social.messengerapps.R;
import tools.social.messengerapps.activity.RemiderActivity;
import tools.social.messengerapps.utils.SharedPre;
import tools.social.messengerapps.utils.SharedPrefs;
import tools.social.messengerapps.utils.Utils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tools.social.messengerapps.LockTestSupport.install;
import static tools.social.messengerapps.LockTestSupport.typePin;

@RunWith(RobolectricTestRunner.class)
public class ListenServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ListenService service;
    private TimerTask tick;
    /**
     * foreground() increments this before each use, so every new record's last-used time beats the
     * previous one.
     */
    private long lastUsed = 1000;

    @Test
    public void watchesForegroundApps() throws Exception {
        install("com.whatsapp", "WhatsApp");
        install("com.example.notes", "Notes");
        SQLiteDatabase db = Utils.loadDB("applist.db", app);
        // This row marks Notes as locked with PIN 1234; islock is stored as the string "true".
        ContentValues lock = new ContentValues();
        lock.put("name", "Notes");
        lock.put("appid", "com.example.notes");
        lock.put("timeopen", 0);
        lock.put("islock", "true");
        lock.put("pin", "1234");
        db.insert("applock", null, lock);
        db.close();
        startAsAppDoes();

        foreground("com.whatsapp");
        assertEquals(1, new SharedPre(app).gettimeopenapp("com.whatsapp"));
        // The overlay is the window holding btnSkip; clicking it is expected to remove that whole
        // window.
        overlay(R.id.btnSkip).findViewById(R.id.btnSkip).performClick();
        assertNull(overlay(R.id.btnSkip));

        foreground("com.example.notes");
        View pin = overlay(R.id.pin_lock_view);
        // The prompt uses the label given at install.
        assertEquals("Enter passcode Notes app!", ((TextView) pin.findViewById(R.id.textView)).getText().toString());
        typePin(pin, "0000");
        assertEquals("Fail! (1/5)", ((TextView) pin.findViewById(R.id.error)).getError().toString());
        typePin(pin, "1234");
        assertNull(overlay(R.id.pin_lock_view));

        // A limit value of 1 for the package is expected to mean 30 minutes. That is 1800
        // one-second ticks: after 1799 ticks nothing has started, and the 1800th starts
        // RemiderActivity with time 30.
        SharedPrefs.getInstance().put("com.whatsapp", 1);
        foreground("com.whatsapp");
        // The open count carries on from the first visit, so this is the second.
        assertEquals(2, new SharedPre(app).gettimeopenapp("com.whatsapp"));
        for (int second = 1; second < 1800; second++) tick();
        // peekNextStartedActivity leaves the queue as it is, whereas getNextStartedActivity below
        // removes the intent.
        assertNull(shadowOf(app).peekNextStartedActivity());
        tick();
        Intent reminder = shadowOf(app).getNextStartedActivity();
        assertEquals(RemiderActivity.class.getName(), reminder.getComponent().getClassName());
        assertEquals(30, reminder.getIntExtra("time", 0));

        Robolectric.buildActivity(RemiderActivity.class, reminder).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.tv1)).getText().toString();
        assertTrue(text, text.startsWith("You have used WhatsApp for 30 minutes."));
    }

    @Test
    public void locksWithoutOverlayPermissionWithoutCrashing() throws Exception {
        install("com.example.notes", "Notes");
        SQLiteDatabase db = Utils.loadDB("applist.db", app);
        db.execSQL("INSERT INTO applock (name, appid, timeopen, islock, pin) VALUES ('Notes', 'com.example.notes', 0, 'true', '1234')");
        db.close();
        startAsAppDoes();
        WindowManager windows = ReflectionHelpers.getField(service, "windowManager");
        // A dynamic proxy throws BadTokenException from addView and forwards every other call to
        // the real window manager. The test passes if foreground() does not throw and no PIN
        // overlay is added.
        ReflectionHelpers.setField(service, "windowManager", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) throw new WindowManager.BadTokenException("permission denied");
                    return method.invoke(windows, args);
                }));

        foreground("com.example.notes");
        assertNull(overlay(R.id.pin_lock_view));
    }

    /** Starts the service with the intent App.onCreate sent, then takes over its one-second tick. */
    private void startAsAppDoes() throws InterruptedException {
        // Takes the service intent recorded while the application was created.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ListenService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(ListenService.class, started).create().startCommand(0, 1).get();
        Timer timer = ReflectionHelpers.getField(service, "mTimer");
        tick = ReflectionHelpers.getField(service, "mTimerTask");
        CountDownLatch stopped = new CountDownLatch(1);
        // Timer runs its tasks one after another on a single thread. When this task runs, the
        // service's periodic task is not mid-run, and cancelling stops further runs on that
        // thread. The latch waits up to ten seconds for that.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                stopped.countDown();
            }
        }, 0);
        assertTrue(stopped.await(10, TimeUnit.SECONDS));
    }

    private void foreground(String packageName) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // First and last timestamps of 0 and Long.MAX_VALUE keep the record inside any queried
        // range.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_DAILY, UsageStatsBuilder.newBuilder()
                .setPackageName(packageName).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE)
                .setLastTimeUsed(++lastUsed).build());
        tick();
    }

    private void tick() {
        tick.run();
        // Runs work the task posted to the main looper, such as adding or removing overlays.
        shadowOf(getMainLooper()).idle();
    }

    /** The overlay window holding a view with the given id, or null. */
    private View overlay(int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        for (View view : views) {
            // Returns the root window view, not the matched child, so callers look the child up
            // again.
            if (view.findViewById(id) != null) return view;
        }
        return null;
    }
}
