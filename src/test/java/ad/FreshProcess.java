package ad;

import java.lang.reflect.Field;

/**
 * The ad library keeps its state in static fields, which outlive a test under Robolectric (the
 * stored config would keep the first test's Application and its preferences). Call reset before
 * and after a test that runs the library, so each test starts as a new app process would.
 */
public final class FreshProcess {
    public static void reset() throws Exception {
        set(Config.class, "config", null);
        set(Mob.class, "interstitialAd", null);
        set(Mob.class, "rewardedAd", null);
        set(Mob.class, "exitPending", false);
        set(GL.class, "instance", null);
        set(GL.class, "exitAdShown", false);
    }

    static Object get(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
