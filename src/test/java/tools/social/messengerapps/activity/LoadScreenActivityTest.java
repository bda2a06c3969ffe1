package tools.social.messengerapps.activity;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tools.social.messengerapps.utils.SharedPre;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadScreenActivityTest {

    private static Intent next(Intent start) {
        LoadScreenActivity a = Robolectric.buildActivity(LoadScreenActivity.class, start).setup().get();
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void passcodeIsAskedBeforeTheMainScreen() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), LoadScreenActivity.class);
        assertEquals(MainActivity.class.getName(), next(start).getComponent().getClassName());

        new SharedPre(RuntimeEnvironment.getApplication()).putpincheck(true);
        Intent pin = next(start);
        assertEquals(PinActivity.class.getName(), pin.getComponent().getClassName());
        assertFalse(pin.getBooleanExtra("action", true));

        // PinActivity comes back here after the right PIN
        Intent passed = next(new Intent(start).putExtra("ispinsusess", true));
        assertEquals(MainActivity.class.getName(), passed.getComponent().getClassName());
    }
}
