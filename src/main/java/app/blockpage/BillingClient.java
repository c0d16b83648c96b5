/*
 * Subscription variant of the billing connection. It fixes the SKU type to "subs" and forwards SKU
 * checks and inventory loads to its Listener. connect binds the store and then starts the SKU
 * check, and a SkuQuery later loads the inventory for the chosen SKUs.
 */
package app.blockpage;

import android.content.Context;
import android.os.Handler;

import java.util.List;

/**
 * Subscription billing for {@link SubscriptionPurchaser}: checks the backend's products against
 * the store and loads the owned purchases, reporting to the {@link Listener}.
 */
public final class BillingClient extends BillingConnection {

    public interface Listener {
        void onSkuDetails(BillingResult billingResult, List<String> skus);

        void onLog(String msg);

        void onPurchasesLoaded(BillingResult billingResult, Inventory inventory);

        void onPurchaseFinished(BillingResult billingResult, Purchase purchase);

        void onConsumeFinished(Purchase purchase, BillingResult billingResult);

        void onSetupDone();
    }

    public interface VerificationCallback extends VerifyCallback {
    }

    public final class SkuQuery {
        private final List<String> skus;

        public SkuQuery(final List<String> skus) {
            this.skus = skus;
        }

        public void execute() {
            loadInventory(this.skus);
        }
    }

    private final Listener listener;
    public SkuQuery skuQuery;

    public BillingClient(final Context context, final Listener listener, final BillingRequest request) {
        super(context, request);
        this.listener = listener;
    }

    /** Binds the store and checks the backend's products against it; see {@link #bind}. */
    public void connect(final Handler handler) {
        // Must come before checkSkus, which uses the bound service on the worker and posts its
        // result through the handler set here.
        bind(handler);
        checkSkus();
    }

    @Override
    void log(final String msg) {
        this.listener.onLog(msg);
    }

    @Override
    String skuType() {
        // With "subs", ownedPurchases collects both "inapp" and "subs" purchases.
        return "subs";
    }

    @Override
    void onSkus(final BillingResult result, final List<String> skus) {
        this.listener.onSkuDetails(result, skus);
    }

    @Override
    void onInventory(final BillingResult result, final Inventory inventory) {
        this.listener.onPurchasesLoaded(result, inventory);
    }
}
