package tools.social.messengerapps.utils;

import java.util.Arrays;
import java.util.List;

public class Contain {
    /** Sum of the open counts of the listed apps; the watcher adds one per open. */
    public static int ALL_TIME_OPEN_APP = 0;

    private static final List<String> APP_CHECK = Arrays.asList(
            "com.facebook.orca", "com.facebook.mlite", "com.whatsapp", "org.telegram.messenger",
            "com.viber.voip", "jp.naver.line.android", "com.skype.raider", "com.tencent.mm",
            "com.snapchat.android", "com.kakao.talk", "com.imo.android.imoim", "com.discord",
            "com.zing.zalo", "com.google.android.apps.messaging", "org.thoughtcrime.securesms",
            "com.instagram.android");

    private static final List<String> APP_SKIP = Arrays.asList(
            "tools.social.messengerapps", "com.android.systemui", "android",
            "com.android.launcher", "com.android.launcher2", "com.android.launcher3",
            "com.google.android.apps.nexuslauncher", "com.sec.android.app.launcher",
            "com.miui.home", "com.huawei.android.launcher", "com.oppo.launcher",
            "com.bbk.launcher2", "net.oneplus.launcher", "com.teslacoilsw.launcher",
            "null", "XXX");

    /** Messenger apps the main screen lists and the watcher shows the time dialog for. */
    public static List<String> listAppCheck() {
        return APP_CHECK;
    }

    /** Foreground values the watcher ignores: this app, the system UI, launchers, no result. */
    public static List<String> listAppSkip() {
        return APP_SKIP;
    }
}
