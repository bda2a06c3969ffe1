/*
 * Runs the same AppsFlyer start-up as AF.init, step for step. It creates an empty conversion
 * listener, looks up the app's manifest meta-data through the PackageManager and, when that bundle
 * exists, initializes AppsFlyerLib with the "af_id" key, passes the Android ID and starts
 * tracking. All state lives inside the AppsFlyerLib singleton, so calling this and AF.init both
 * repeats those three calls on the same instance.
 */
package ad;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class AppsFlyer {
    /**
     * Expects the Application object because startTracking below needs it and not just a Context.
     */
    public static void init(Application application){
        /*
         * The conversion listener allows you to see the conversion data for each install (or attribution for old time users)
         */
        AppsFlyerConversionListener conversionDataListener =
                new AppsFlyerConversionListener() {
                    /**
                     * Success Callback API
                     */
                    @Override
                    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                    }

                    /**
                     * Failure Callback API
                     */
                    @Override
                    public void onInstallConversionFailure(String errorMessage) {
                    }

                    /**
                     * AppsFlyer Callback API
                     */
                    @Override
                    public void onAppOpenAttribution(Map<String, String> attributionData) {
                    }

                    // Attribution failures are received here and dropped, like every other
                    // callback in this listener.
                    @Override
                    public void onAttributionFailure(String errorMessage) {
                    }
                };

        // The application context is passed to the SDK and is used for the content resolver, so no
        // Activity is kept alive by it.
        Context applicationContext = application.getApplicationContext();

        try {
            // 获取到清单文件中application 元素下meta-data标签中的信息
            PackageManager packageManager = application.getPackageManager();
            // GET_META_DATA is the flag that makes Android fill applicationInfo.metaData; without
            // it the bundle would be null.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;

            // An app with no manifest meta-data gets no tracking, and nothing is reported.
            if (metaData != null) {
                // 获取到appsflyer的token
                AppsFlyerLib.getInstance().init(metaData.getString("af_id", ""), conversionDataListener, applicationContext);
                // 唯一ID定位
                AppsFlyerLib.getInstance().setAndroidIdData(Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                // Must come after init so the SDK already has the key and listener when tracking
                // starts.
                AppsFlyerLib.getInstance().startTracking(application);

            }

        } catch (PackageManager.NameNotFoundException e) {
            // The package name comes from this same context, so this path is not expected; it is
            // only logged and the SDK stays uninitialized.
            e.printStackTrace();
        }
    }
}
