/*
 * Abstract base activity that owns one BillingProcessor for its whole lifetime. The processor is
 * created and initialized in onCreate after the layout is set, the Buy Pro click listener uses it
 * to start the purchase flow, and onDestroy releases it. Only billing errors give visible
 * feedback, as a short toast; subclasses can override the other callbacks.
 */
package tools.social.messengerapps.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import tools.social.messengerapps.App;
import tools.social.messengerapps.R;

/**
 * Base of the main screen: sets the layout from getLayoutId() and wires its "Buy Pro" view to a
 * purchase of App.PRO_VERSION_PRODUCT_ID. The layout must contain R.id.buypro.
 */
public abstract class BuyProActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {
    private BillingProcessor billingProcessor;

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViewById below, otherwise R.id.buypro is not found and the listener
        // line throws.
        setContentView(getLayoutId());
        billingProcessor = new BillingProcessor(this, App.GOOGLE_PLAY_LICENSE_KEY, this);
        billingProcessor.initialize();
        findViewById(R.id.buypro).setOnClickListener(v -> billingProcessor.purchase(this, App.PRO_VERSION_PRODUCT_ID));
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        Toast.makeText(this, "Purchase not completed", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    protected void onDestroy() {
        // Releases the billing service connection before the activity goes away.
        billingProcessor.release();
        super.onDestroy();
    }
}
