// Stand-in for the anjlab in-app billing library: nothing is ever purchased or subscribed.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;

public class BillingProcessor {
    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    private final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
    }

    public void initialize() {
        if (handler != null) {
            handler.onBillingInitialized();
        }
    }

    public boolean isPurchased(String productId) {
        return false;
    }

    public boolean isSubscribed(String productId) {
        return false;
    }

    /** Billing is unavailable here: the purchase fails at once with code 3 (billing unavailable). */
    public boolean purchase(Activity activity, String productId) {
        if (handler != null) {
            handler.onBillingError(3, null);
        }
        return false;
    }

    public void release() {
    }
}
