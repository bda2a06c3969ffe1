/*
 * Robolectric tests drive the passcode flow across activities. Turning on the drawer switch in
 * MainActivity starts PinActivity, where a PIN is set and confirmed. The next start, simulated by
 * LoadScreenActivity, asks for that PIN, counts wrong tries and shows an error view after repeated
 * failures. A second test flips the static Config ad flags and counts the banner container's
 * children. The helper next() takes each started intent from the shadow queue and checks its
 * target class, so every launch in the chain is asserted as it happens.
 */
package tools.social.messengerapps.activity;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tools.social.messengerapps.R;
import tools.social.messengerapps.utils.Config;
import tools.social.messengerapps.utils.SharedPre;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tools.social.messengerapps.LockTestSupport.clearPin;
import static tools.social.messengerapps.LockTestSupport.typePin;

@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {

    @Test
    public void switchSetsPinThatTheNextStartAsksFor() {
        // setup() runs create, start and resume, so the drawer views exist before they are looked
        // up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = main.findViewById(R.id.nav_view);
        ((Switch) nav.getMenu().findItem(R.id.passcode).getActionView()).setChecked(true);

        // Built from the intent MainActivity started, so PinActivity sees the same extras the
        // switch sent.
        PinActivity setPin = Robolectric.buildActivity(PinActivity.class, next(main, PinActivity.class)).setup().get();
        // 1234 and then a mismatched 9999 followed by clearPin are expected to store nothing and
        // keep the screen open; the next 1234 is then accepted as the confirmation.
        typePin(setPin.getWindow().getDecorView(), "1234");
        typePin(setPin.getWindow().getDecorView(), "9999");
        clearPin(setPin.getWindow().getDecorView());
        assertFalse(setPin.isFinishing());
        assertFalse(new SharedPre(setPin).getpincheck());
        typePin(setPin.getWindow().getDecorView(), "1234");
        assertTrue(setPin.isFinishing());
        assertTrue(new SharedPre(setPin).getpincheck());

        PinActivity check = startAndAsk();
        typePin(check.getWindow().getDecorView(), "0000");
        // The error text sits on the EditText's error, and the first wrong try reads 1 of 5.
        assertEquals("Fail! (1/5)", ((EditText) check.findViewById(R.id.error)).getError().toString());
        typePin(check.getWindow().getDecorView(), "1234");
        LoadScreenActivity load = Robolectric.buildActivity(LoadScreenActivity.class,
                next(check, LoadScreenActivity.class)).setup().get();
        next(load, MainActivity.class);

        PinActivity locked = startAndAsk();
        // Six wrong entries, one past the five counted; idling the main looper then runs posted
        // work before the error view's visibility is read.
        for (int i = 0; i < 6; i++) typePin(locked.getWindow().getDecorView(), "0000");
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, locked.findViewById(R.id.viewerror).getVisibility());
    }

    @Test
    public void bannerFlagShowsTheBannerAndInterFlagNot() {
        try {
            Config.admob_show_inter = false;
            // Relies on the banner flag being true at the start: with it on and the interstitial
            // flag off, the container holds one child; with the banner off it holds none.
            assertEquals(1, banner().getChildCount());
            Config.admob_show_banner = false;
            Config.admob_show_inter = true;
            assertEquals(0, banner().getChildCount());
        } finally {
            Config.admob_show_banner = true;
            Config.admob_show_inter = true;
        }
    }

    private static ViewGroup banner() {
        // A fresh PinActivity is built each time, so it reads the flags as they are at its
        // creation.
        return Robolectric.buildActivity(PinActivity.class).setup().get().findViewById(R.id.adView_container);
    }

    private static PinActivity startAndAsk() {
        LoadScreenActivity load = Robolectric.buildActivity(LoadScreenActivity.class).setup().get();
        Intent ask = next(load, PinActivity.class);
        // The default of true makes a missing extra fail; only an explicit false passes.
        assertFalse(ask.getBooleanExtra("action", true));
        return Robolectric.buildActivity(PinActivity.class, ask).setup().get();
    }

    private static Intent next(android.app.Activity from, Class<?> expected) {
        // getNextStartedActivity removes the intent from the queue, and a null result fails at
        // getComponent.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
