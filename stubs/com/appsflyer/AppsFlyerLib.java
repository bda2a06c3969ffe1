// Stand-in for the AppsFlyer SDK: one instance that keeps the dev key it was started with and tracks nothing.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    /** The dev key given to the last init, null before any. */
    String devKey;

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void setAndroidIdData(String androidId) {
    }

    public void startTracking(Application application) {
    }
}
