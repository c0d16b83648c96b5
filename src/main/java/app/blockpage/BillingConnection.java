package app.blockpage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.telteno.billing.v3.SkuDetails;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONException;

import appstore.billing.StoreBilling;

/**
 * The one path to the store and the vendor's billing backend that {@link BillingHelper} and
 * {@link BillingClient} share. Store and backend calls run on a worker thread; their results are
 * posted to the handler's thread.
 */
abstract class BillingConnection {

    static final int RESULT_USER_CANCELED = -1005;
    static final int RESULT_STORE_FAILED = -1008;
    static final int RESULT_BAD_PURCHASE = -1011;

    static final Executor WORKER = Executors.newSingleThreadExecutor(new NamedThreadFactory("billing"));

    public interface VerifyCallback {
        void onVerified(boolean verified);
    }

    private final Context context;
    final BillingRequest request;
    private Handler handler;
    public StoreBilling service;
    public boolean retryOnFailure;

    BillingConnection(final Context context, final BillingRequest request) {
        this.context = context;
        this.request = request;
    }

    abstract void log(String msg);

    /** "subs" or "inapp": the type of the SKUs asked about. */
    abstract String skuType();

    abstract void onSkus(BillingResult result, List<String> skus);

    abstract void onInventory(BillingResult result, Inventory inventory);

    /** Binds the store; results go to the handler, or to the main thread when it is null. */
    final void bind(final Handler handler) {
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
        this.service = StoreBilling.connect(this.context);
    }

    final void post(final Runnable runnable) {
        this.handler.post(runnable);
    }

    /** Asks the backend for its products, then the store which of them it sells. */
    final void checkSkus() {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                BillingResult result = new BillingResult(0, "Success");
                List<String> skus = Collections.emptyList();
                try {
                    skus = service.getSkuDetails(skuType(), queryProducts());
                } catch (final BillingException e) {
                    log("Product list failed: " + e.getMessage());
                    result = new BillingResult(e.code, e.getMessage());
                }
                final BillingResult checked = result;
                final List<String> supported = skus;
                post(new Runnable() {
                    @Override
                    public void run() {
                        onSkus(checked, supported);
                    }
                });
            }
        });
    }

    private List<String> queryProducts() throws BillingException {
        try {
            return this.request.queryProductList();
        } catch (final BillingException e) {
            if (!this.retryOnFailure) {
                throw e;
            }
            log("Retrying the product list after: " + e.getMessage());
            return this.request.queryProductList();
        }
    }

    /** Loads the store's details of the SKUs and its owned purchases. */
    final void loadInventory(final List<String> skus) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final Inventory inventory = new Inventory();
                BillingResult result = new BillingResult(0, "Success");
                try {
                    for (final String sku : service.getSkuDetails(skuType(), skus)) {
                        inventory.skuDetails.put(sku, new SkuDetails(sku, skuType()));
                    }
                    for (final Purchase purchase : ownedPurchases()) {
                        inventory.purchases.put(purchase.sku, purchase);
                    }
                } catch (final JSONException e) {
                    result = new BillingResult(RESULT_BAD_PURCHASE, "Bad purchase data: " + e.getMessage());
                }
                final BillingResult loaded = result;
                post(new Runnable() {
                    @Override
                    public void run() {
                        onInventory(loaded, inventory);
                    }
                });
            }
        });
    }

    /** Owned "inapp" purchases, and "subs" ones too when subscriptions are asked about. */
    final List<Purchase> ownedPurchases() throws JSONException {
        final List<Purchase> purchases = new ArrayList<>();
        for (final String type : "subs".equals(skuType()) ? new String[] {"inapp", "subs"} : new String[] {"inapp"}) {
            for (final String[] owned : this.service.getPurchases(type)) {
                purchases.add(new Purchase(type, owned[0], owned[1]));
            }
        }
        return purchases;
    }

    /**
     * The backend checks the signature: the purchase is reported to it, and verified when it
     * accepts the report. label only names the purchase in the log.
     */
    public final void verifySignature(final String purchaseData, final String signature, final String label, final VerifyCallback callback) {
        log("Verifying the purchase of " + label);
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final boolean verified = request.sendPurchase(purchaseData, signature, request.licenseId);
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onVerified(verified);
                    }
                });
            }
        });
    }
}
