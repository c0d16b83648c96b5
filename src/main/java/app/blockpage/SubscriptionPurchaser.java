/*
 * Drives a subscription purchase through BillingClient as a small state machine and reports the
 * outcome to ResultCallback as a purchase token or null. The constructor connects the client and
 * enters STATE_CONNECTING. onSkuDetails then either drops to idle or starts a SKU query in
 * STATE_QUERYING. onPurchasesLoaded takes the first purchase of type subs and asks the client to
 * verify its signature; the verification callback finishes through onPurchaseFinished, which
 * reports the token on code 0 and returns to idle. Each callback asserts the state it expects with
 * junit Assert, so an out-of-order call throws AssertionFailedError.
 */
package app.blockpage;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/**
 * Wrapper around {@link BillingClient} for purchasing a subscription plan.
 */
public final class SubscriptionPurchaser implements BillingClient.Listener {

    public final BillingClient billing;
    /**
     * Holds one of the PurchaseState values; the listener callbacks assert on it before moving it
     * on.
     */
    public int state;
    public final ResultCallback resultCallback;
    private final boolean consentGiven;
    /**
     * Not assigned in this class; whatever value it holds is passed to verifySignature.
     */
    public String sku;

    public static final class PurchaseState {

        public static final int STATE_IDLE = 1;
        public static final int STATE_CONNECTING = 2;
        public static final int STATE_QUERYING = 3;
        public static final int STATE_PURCHASING = 5;
        public static final int STATE_CONSUMING = 6;
        public static final int STATE_DONE = 7;

        /**
         * Seven values in ascending order, including 4, which has no named constant.
         */
        private static final int[] ALL_STATES = {
                STATE_IDLE,
                STATE_CONNECTING,
                STATE_QUERYING,
                4,
                STATE_PURCHASING,
                STATE_CONSUMING,
                STATE_DONE
        };

        public static int[] allStates() {
            // Returns a copy so callers can't alter the shared array.
            return ALL_STATES.clone();
        }

        protected PurchaseState() {
        }
    }

    public SubscriptionPurchaser(
            final Context context,
            final String licenseKey,
            final String product,
            final ResultCallback resultCallback,
            final String applicationReference) {
        this.consentGiven = true;
        final BillingRequest requestTemplate = BillingRequest.create(licenseKey, 2, product, null, applicationReference);
        requestTemplate.testMode = true;
        this.billing = new BillingClient(context, this, requestTemplate);
        this.billing.retryOnFailure = true;
        this.resultCallback = resultCallback;

        this.billing.connect(null);
        this.state = PurchaseState.STATE_CONNECTING;
    }

    public interface ResultCallback {
        void onResult(String token);
    }

    @Override
    public final void onSkuDetails(final BillingResult billingResult, final List<String> skus) {
        // Only response code 0 counts as success.
        final boolean success = billingResult.responseCode == 0;

        Assert.assertTrue(this.state == PurchaseState.STATE_CONNECTING);

        if (!success) {
            this.state = PurchaseState.STATE_IDLE;
            this.resultCallback.onResult(null);
            return;
        }

        this.state = PurchaseState.STATE_QUERYING;
        final BillingClient client = this.billing;
        // The query is stored on the client but runs here only when the client already has a
        // service.
        client.skuQuery = client.new SkuQuery(skus);
        if (client.service != null) {
            client.skuQuery.execute();
        }
    }

    @Override
    public final void onLog(final String msg) {
        // Don't log here.
    }

    @Override
    public final void onPurchasesLoaded(final BillingResult billingResult, final Inventory inventory) {
        Assert.assertTrue(this.state == PurchaseState.STATE_QUERYING);
        if (inventory != null) {
            // Copied into a list before iterating over the inventory's purchases.
            final List<Purchase> purchases = new ArrayList<>(inventory.purchases.values());
            for (final Purchase purchase : purchases) {
                // Only the first purchase of type subs is handled; the method returns right after
                // starting its verification.
                if (purchase.type.equals("subs")) {
                    this.state = PurchaseState.STATE_PURCHASING;
                    Assert.assertTrue(this.state == PurchaseState.STATE_PURCHASING);

                    // Passes through PURCHASING to CONSUMING before verification, and
                    // onPurchaseFinished accepts either state.
                    this.state = PurchaseState.STATE_CONSUMING;
                    this.billing.verifySignature(
                            purchase.purchaseData,
                            purchase.signature,
                            this.sku,
                            new BillingClient.VerificationCallback() {
                                @Override
                                public void onVerified(boolean verified) {
                                    if (verified) {
                                        onPurchaseFinished(new BillingResult(0, "Success"), purchase);
                                    } else {
                                        // Code -1003 is non-zero, so onPurchaseFinished reports
                                        // null for this purchase.
                                        final BillingResult badSigResult = new BillingResult(-1003, "Signature verification failed for sku " + purchase.sku);
                                        onPurchaseFinished(badSigResult, purchase);
                                    }
                                }
                            }
                    );
                    return;
                }
            }
        }

        // No inventory, or no subs purchase: reports null and leaves the state at QUERYING.
        this.resultCallback.onResult(null);
    }

    @Override
    public final void onPurchaseFinished(final BillingResult billingResult, final Purchase purchase) {
        Assert.assertTrue(this.state == PurchaseState.STATE_PURCHASING || this.state == PurchaseState.STATE_CONSUMING);
        // The token is sent only for code 0; for example, -1003 from a failed signature check
        // gives null.
        this.resultCallback.onResult(billingResult.responseCode == 0 ? purchase.purchaseToken : null);
        // Reset after the callback, so code inside the callback still sees the earlier state.
        this.state = PurchaseState.STATE_IDLE;
    }

    @Override
    public final void onConsumeFinished(final Purchase purchase, final BillingResult billingResult) {
        Assert.assertTrue(this.state == PurchaseState.STATE_DONE);
        // Reports null and then returns to idle.
        this.resultCallback.onResult(null);
        this.state = PurchaseState.STATE_IDLE;
    }

    @Override
    public final void onSetupDone() {
        // Moves from PURCHASING to CONSUMING.
        Assert.assertTrue(this.state == PurchaseState.STATE_PURCHASING);
        this.state = PurchaseState.STATE_CONSUMING;
    }

}
