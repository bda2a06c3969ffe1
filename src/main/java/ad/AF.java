/*
 * Starts AppsFlyer install tracking when the app is launched. It builds a conversion listener
 * whose four callbacks are all empty, then reads the app's own manifest meta-data and, only when
 * there is some, initializes the SDK with the "af_id" value, hands it the device's Android ID and
 * starts tracking. The SDK calls have to run in that order: init, then setAndroidIdData, then
 * startTracking.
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

public class AF {
    public static void init(Application application) {
        // The SDK delivers conversion and attribution results and failures to these callbacks, but
        // they discard them.
        AppsFlyerConversionListener conversionDataListener =
                new AppsFlyerConversionListener() {
                    @Override
                    public void onInstallConversionDataLoaded(Map<String, String> conversionData) {

                    }

                    @Override
                    public void onInstallConversionFailure(String errorMessage) {

                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> attributionData) {

                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                    }
                };
        Context applicationContext = application.getApplicationContext();
        try {
            // 获取到清单文件中application 元素下meta-data标签中的信息
            PackageManager packageManager = application.getPackageManager();
            // Without GET_META_DATA the returned ApplicationInfo leaves metaData null, and then
            // none of the SDK calls below would run.
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = applicationInfo.metaData;

            // When the manifest has no meta-data, tracking is skipped without any log.
            if (metaData != null) {
                // 获取到appsflyer的token
                AppsFlyerLib.getInstance().init(metaData.getString("af_id", ""), conversionDataListener, applicationContext);
                // 唯一ID定位
                AppsFlyerLib.getInstance().setAndroidIdData(Settings.Secure.getString(applicationContext.getContentResolver(), Settings.Secure.ANDROID_ID));
                // Called last, so the SDK already has its key and the Android ID when tracking
                // begins.
                AppsFlyerLib.getInstance().startTracking(application);
            }

        } catch (PackageManager.NameNotFoundException e) {
            // Looking up the app's own package name is not expected to fail; if it does, the error
            // is only logged and tracking never starts.
            e.printStackTrace();
        }
    }
}
