/*
 * Sets up process-wide state when the app starts. It keeps a static reference to itself, creates
 * and initializes a billing processor, and starts ListenService. isProVersion reads billing state
 * through that static reference, so it depends on onCreate having run. It also creates a single
 * analytics Tracker lazily on first request.
 */
package tools.social.messengerapps;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import tools.social.messengerapps.service.ListenService;

public class App extends Application {
    private BillingProcessor billingProcessor;
    /**
     * Assigned in onCreate; before that it is null, so both getContext and isProVersion rely on
     * onCreate having run first.
     */
    private static App context;
    public static final String GOOGLE_PLAY_LICENSE_KEY = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
    public static final Boolean isshow = true;

    public static final String PRO_VERSION_PRODUCT_ID = "messlite_pro";
    private Tracker sTracker;

    /**
     * Synchronized so that two threads calling at the same time on first use create only one
     * tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (sTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            sTracker = analytics.newTracker("YOUR_ANALYTICS_TRACKING_ID");
        }
        return sTracker;
    }
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        initBilling();
        // From Android 8.0 (API 26) a service started from the background must be started as a
        // foreground service, and that service then has to call startForeground shortly after it
        // starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, ListenService.class));
        } else {
            startService(new Intent(this, ListenService.class));
        }
    }

    /**
     * Returns true when the product is active as a subscription or recorded as a purchase, and
     * false when the billing processor has not been created.
     */
    public static boolean isProVersion() {
        boolean isPro = false;
        if (context.billingProcessor != null) {
            if (context.billingProcessor.isSubscribed(PRO_VERSION_PRODUCT_ID)) {
                isPro = true;
            } else if (context.billingProcessor.isPurchased(PRO_VERSION_PRODUCT_ID)) {
                isPro = true;
            }
        }

        return isPro;
    }

    private void initBilling() {
        // The handler callbacks are empty. Purchase state is only read on demand through
        // isSubscribed and isPurchased.
        billingProcessor = new BillingProcessor(this, GOOGLE_PLAY_LICENSE_KEY, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(@NonNull String productId, TransactionDetails details) {
            }

            @Override
            public void onPurchaseHistoryRestored() {
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
            }

            @Override
            public void onBillingInitialized() {
            }
        });
        billingProcessor.initialize();
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        billingProcessor.release();
    }
}
