/*
 * In-app billing connection whose SKU type follows subscriptionsEnabled. start binds the store to
 * the main thread and posts the payload, and queryInventory checks the SKUs. An InventoryQuery
 * loads the details and owned purchases. launchPurchase and consume run the store's buy and
 * consume on the shared worker, and each posts one result to the Listener on the main thread.
 * skuType is read on the worker as each task runs, so subscriptionsEnabled affects tasks that run
 * after it is set.
 */
package app.blockpage;

import android.app.Activity;
import android.util.Log;

import java.util.List;

import org.json.JSONException;

import appstore.billing.StoreBilling;

/**
 * In-app billing for {@link PurchaseFlow}: checks the backend's products against the store, loads
 * the inventory, buys and consumes, and reports each step to the {@link Listener}.
 */
public final class BillingHelper extends BillingConnection {

    private static final String TAG = "BillingHelper";

    public interface Listener {
        void onPayload(String payload);

        void onSkusChecked(BillingResult result, List<String> supportedSkus);

        void onInventoryLoaded(BillingResult result, Inventory inventory);

        /** The end of a purchase attempt, with the bought purchase on success. */
        void onConsumeFinished(BillingResult result, Purchase purchase);

        void onPurchaseFinished(Purchase purchase, BillingResult result);

        void onSubscribeStart();
    }

    public final class InventoryQuery {
        private final List<String> skus;

        public InventoryQuery(final List<String> skus) {
            this.skus = skus;
        }

        public void execute() {
            loadInventory(this.skus);
        }
    }

    private final Listener listener;
    public boolean logEnabled;
    public boolean subscriptionsEnabled;
    public InventoryQuery pendingQuery;

    public BillingHelper(final DialogCallback dialogCallback, final Listener listener, final BillingRequest request) {
        // The connection keeps the application context of the activity, not the activity itself.
        super(dialogCallback.getActivity().getApplicationContext(), request);
        this.listener = listener;
    }

    /** Binds the store, then hands the payload to the listener. */
    public void start(final String payload) {
        // A null handler sends results to the main looper. The payload is posted after binding, so
        // onPayload arrives later on the main thread and never inside start.
        bind(null);
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPayload(payload);
            }
        });
    }

    public void queryInventory() {
        // Only checks the backend's products against the store; loading the inventory is a
        // separate InventoryQuery.
        checkSkus();
    }

    public void launchPurchase(final DialogCallback dialogCallback, final String sku, final String type, final String payload) {
        final Activity activity = dialogCallback.getActivity();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                // buy runs on the worker with the caller's activity. The returned code does not
                // identify the purchase, so the purchase is looked up among the owned ones.
                final int code = service.buy(activity, sku, type, payload);
                Purchase bought = null;
                BillingResult result;
                try {
                    if (code == StoreBilling.RESULT_OK) {
                        for (final Purchase purchase : ownedPurchases()) {
                            // The last owned purchase with the same sku wins; purchases of other
                            // SKUs leave bought unchanged.
                            bought = purchase.sku.equals(sku) ? purchase : bought;
                        }
                    }
                    // No matching purchase means failure. A store cancel maps to
                    // RESULT_USER_CANCELED (-1005); any other code, even RESULT_OK with no owned
                    // match, maps to RESULT_STORE_FAILED (-1008).
                    result = bought != null ? new BillingResult(0, "Success")
                            : new BillingResult(code == StoreBilling.RESULT_USER_CANCELED ? RESULT_USER_CANCELED : RESULT_STORE_FAILED,
                                    "Purchase of " + sku + " ended with store code " + code);
                } catch (final JSONException e) {
                    result = new BillingResult(RESULT_BAD_PURCHASE, "Bad purchase data: " + e.getMessage());
                }
                final BillingResult finished = result;
                final Purchase purchase = bought;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConsumeFinished(finished, purchase);
                    }
                });
            }
        });
    }

    /** Consumes the purchases in turn and reports once: the last one consumed, or the first failure. */
    public void consume(final List<Purchase> purchases) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                BillingResult result = new BillingResult(0, "Success");
                // An empty list reports success with a null purchase.
                Purchase last = null;
                for (final Purchase purchase : purchases) {
                    last = purchase;
                    final int code = service.consume(purchase.purchaseToken);
                    if (code != StoreBilling.RESULT_OK) {
                        result = new BillingResult(RESULT_STORE_FAILED, "Consuming " + purchase.sku + " ended with store code " + code);
                        // Stops at the first failure; last is then the purchase that failed, and
                        // later purchases are not consumed.
                        break;
                    }
                }
                final BillingResult consumed = result;
                final Purchase purchase = last;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onPurchaseFinished(purchase, consumed);
                    }
                });
            }
        });
    }

    @Override
    void log(final String msg) {
        if (this.logEnabled) {
            Log.d(TAG, msg);
        }
    }

    @Override
    String skuType() {
        // Read each time a worker task runs.
        return this.subscriptionsEnabled ? "subs" : "inapp";
    }

    @Override
    void onSkus(final BillingResult result, final List<String> skus) {
        this.listener.onSkusChecked(result, skus);
    }

    @Override
    void onInventory(final BillingResult result, final Inventory inventory) {
        this.listener.onInventoryLoaded(result, inventory);
    }
}
