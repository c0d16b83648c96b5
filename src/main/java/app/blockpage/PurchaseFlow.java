/*
 * Runs a purchase as a chain of billing callbacks, with the int field state tracking which step is
 * expected next. The flow goes from startPurchase through a SKU check, an inventory query, then
 * signature verification or consumption, and ends in onPurchaseFinished, which returns state to
 * IDLE. Each listener method asserts the state it expects. Each also checks the resumed flag to
 * choose between talking to the observer's dialogs now and setting a deferred flag, or calling
 * showErrorCode, while paused. onResume then flushes the deferred flags in a fixed order.
 */
package app.blockpage;

import android.os.Bundle;

import com.telteno.billing.v3.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;

/*
 Drives the in-app purchase flow through BillingHelper and reports progress
 to a PurchaseObserver. Results that arrive while the fragment is paused are
 deferred and delivered from onResume.
*/

public class PurchaseFlow extends BaseFragment
        implements BillingHelper.Listener {

    /**
     * Callbacks the flow uses to drive its UI. The dialog methods are called while the fragment is
     * resumed, and showErrorCode stands in for most of them while it is paused.
     */
    public static interface PurchaseObserver {
        // shows a status code
        public void showStatus(int status, DialogCallback callback);
        // shows the pending message
        public void showMessage(DialogCallback callback);
        // reports an error code while the fragment is paused
        public void showErrorCode(int errorCode);
        // informs of the sku that is about to be purchased
        public void deliverToken(String token);
        // called once a purchase is done, token may be null
        public void deliverPurchase(DialogCallback callback, String purchaseToken);
        // called if multiple suitable skus have been returned
        public void showSkuChoices(SkuPicker picker, List<SkuDetails> skuRecords,
                                   String title);
        // shows the sku picker again after a restore
        public void showSkuPicker(SkuPicker picker);
    }

    /**
     * Packs the parameters into the argument bundle that onActivityCreated reads back. The payload
     * parameter is stored under "appid" and oneIdToken under "uuid". Type is fixed at 2 and
     * subscriptions are disabled.
     */
    public static final PurchaseFlow create(String receiptUrl, String payload,
                                            Class<? extends PurchaseObserver > observerClass,
                                            String oneIdToken) {
        PurchaseFlow frag = new PurchaseFlow();
        // Supply activity details as arguments.
        Bundle args = new Bundle();
        args.putString("url", receiptUrl);
        args.putInt("type", 2);
        args.putString("appid", payload);
        args.putString("payload", null);
        // The observer is passed as a class, not an instance, so it can be rebuilt from the
        // arguments after the activity is recreated.
        args.putSerializable("observer", observerClass);
        args.putString("oneidtoken", null);
        args.putBoolean("enablesubscriptions", false);
        args.putString("uuid", oneIdToken);
        args.putBoolean("enablellog", true);
        frag.setArguments(args);
        return frag;
    }

    /**
     * Copied from the "enablellog" argument into both the request and the helper.
     */
    private boolean logEnabled;
    /**
     * Set by onSubscribeStart while a subscription signature is being verified. It is cleared when
     * the flow finishes or fails, or by onResume, which then shows status 4.
     */
    private boolean consumeDeferred; // deferred
    /**
     * Set when an outcome arrives while paused. onResume answers it with showMessage.
     */
    private boolean resultDeferred; // deferred
    /**
     * True only between onResume and onPause. Callbacks that come before the first resume are
     * therefore deferred.
     */
    private boolean resumed;
    public BillingHelper billingHelper;
    public PurchaseObserver observer;
    public String payload;

    /**
     * Int constants numbered 1 to 7 in declaration order. The position of each in VALUES is its
     * value minus 1, which the save and restore code relies on.
     */
    public static final class PurchaseState {
        public static final int IDLE = 1;
        public static final int STARTING = 2;
        public static final int CHECKING_SUBS = 3;
        public static final int CHOOSING_SKU = 4;
        public static final int PURCHASING = 5;
        public static final int SUBSCRIBING = 6;
        public static final int CONSUMING = 7;
        /**
         * Returns a clone, so callers cannot change the shared table.
         */
        public static int[] values () {
            return VALUES.clone();
        }
        private static final int[] VALUES = {
                IDLE,
                STARTING,
                CHECKING_SUBS,
                CHOOSING_SKU,
                PURCHASING,
                SUBSCRIBING,
                CONSUMING
        };
        /**
         * Protected so only this package and subclasses can create instances; the class is used
         * only for its constants.
         */
        protected PurchaseState() { }
    }

    public int state;
    private final String stateKey = "state";

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so the fields survive even
        // though onActivityCreated rebuilds the helper.
        setRetainInstance(true);
    }
    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        logEnabled = getArguments().getBoolean("enablellog");
        // Use arguments to communicate instantiation parameters.
        Class<? extends PurchaseObserver> observerClass =
                (Class<? extends PurchaseObserver>) getArguments().getSerializable("observer");
        // The observer class needs an accessible no-argument constructor. Any reflection failure
        // is rethrown unchecked and stops activity creation.
        try {
            observer = observerClass.newInstance();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        payload = getArguments().getString("payload");
        String url = getArguments().getString("url");
        int type = getArguments().getInt("type");
        String appid = getArguments().getString("appid");
        String oneidtoken = getArguments().getString("oneidtoken");
        boolean enablesubscriptions = getArguments().getBoolean("enablesubscriptions");
        String uuid = getArguments().getString("uuid");
        BillingRequest req = BillingRequest.of(url, type, appid, oneidtoken, uuid);
        req.logEnabled = logEnabled;
        if (savedInstanceState != null) {
            // Turns the saved 0-based index back into a constant. For example, a saved 3 gives
            // values()[3], which is CHOOSING_SKU, so the SKU picker is shown again. An index
            // outside 0 to 6 throws.
            int tmpState = PurchaseState.values()[savedInstanceState.getInt(stateKey)];
            switch (tmpState) {
                case PurchaseState.IDLE:
                case PurchaseState.STARTING:
                case PurchaseState.CHECKING_SUBS:
                case PurchaseState.SUBSCRIBING:
                case PurchaseState.PURCHASING:
                case PurchaseState.CONSUMING:
                    observer.showMessage(getDialogCallback());
                    break;
                case PurchaseState.CHOOSING_SKU:
                    observer.showSkuPicker(getSkuPicker());
                    break;
                default: break;
            }
        }
        // Reset whatever the restored value was, since a new helper starts from scratch and the
        // interrupted step's callback won't arrive.
        state = PurchaseState.IDLE;
        billingHelper = new BillingHelper(getDialogCallback(), this, req);
        billingHelper.logEnabled = logEnabled;
        billingHelper.subscriptionsEnabled = enablesubscriptions;
        // Starting the helper is the last step, after the observer and state are ready, so any
        // callback it triggers finds a usable fragment.
        billingHelper.start(payload);
    }
    // API implementation
    public final void startPurchase(final String payload) {
        // Ignored before onActivityCreated has made the helper, and while any flow is running. A
        // second call during a purchase therefore does nothing.
        if (this.billingHelper == null) return;
        if (this.state != PurchaseState.IDLE) return;
        this.payload = payload;
        this.state = PurchaseState.STARTING;
        observer.showStatus(0, getDialogCallback());
        billingHelper.queryInventory();
    }
    // Listener implementation
    @Override public final void onPayload(final String payload) {
        if (payload != null)
            startPurchase(payload);
    }
    /**
     * Must follow startPurchase. A failed response or an empty SKU list ends the flow at IDLE, and
     * success moves on to the inventory query.
     */
    @Override public final void onSkusChecked(BillingResult result, List<String> supportedSkus) {
        if (billingHelper == null) return;
        Assert.assertTrue(state == PurchaseState.STARTING);
        if (result.responseCode != 0) {
            state = PurchaseState.IDLE;
            if (resumed) {
                observer.showMessage(getDialogCallback());
                observer.showStatus(1, getDialogCallback());
            } else {
                // failure is deferred from resume as well
                resultDeferred = true;
            }
        } else if (supportedSkus.isEmpty()) {
            // no sku found, let's go back to waiting state (idle)
            state = PurchaseState.IDLE;
            // Delivered even while paused, with a null token to mean that nothing was bought.
            observer.deliverPurchase(getDialogCallback(), null);
        } else {
            state = PurchaseState.CHECKING_SUBS;
            BillingHelper helper = billingHelper;
            // The query is stored on the helper whether or not it runs now, so it stays pending
            // when the service is not yet connected.
            helper.pendingQuery = helper.new InventoryQuery(supportedSkus);
            // the query runs right away only if the service is already connected
            if (helper.service != null) {
                helper.pendingQuery.execute();
            }
        }
    }
    /**
     * Returns early if the flow has already dropped back to IDLE. Failures always end at IDLE. On
     * success, an owned subscription takes priority over unconsumed purchases, and those take
     * priority over offering new SKUs.
     */
    @Override public final void onInventoryLoaded(BillingResult result, Inventory inventory) {
        if (billingHelper == null) return;
        if (state == PurchaseState.IDLE) return;
        Assert.assertTrue(state == PurchaseState.CHECKING_SUBS);
        if (result.responseCode != 0) {
            if (resumed) {
                observer.showMessage(getDialogCallback());
                int response = result.responseCode;
                // -1003 maps to status 3, -1011 to status 5, and any other failure to status 1.
                if (response == -1003)
                    observer.showStatus(3, getDialogCallback());
                else if (response == -1011)
                    observer.showStatus(5, getDialogCallback());
                else
                    observer.showStatus(1, getDialogCallback());
                state = PurchaseState.IDLE; // this requires retry as no failure callbacks follows
            } else {
                // failure is deferred from resume as well
                resultDeferred = true;
                state = PurchaseState.IDLE; // no callback so this needs to be in idle state
            }
        } else {
            List<Purchase> purchases = new ArrayList<>();
            // Iterates over a copy of the purchase map's values. The first "subs" purchase found
            // returns from the method, so any non-subscription purchases collected before it are
            // not consumed here.
            for(Purchase p: new ArrayList<>(inventory.purchases.values())) {
                if (p.type.equals("subs")) {
                    final Purchase purchase = p;
                    // The verification is checked against a digest of the current payload, not the
                    // payload itself.
                    final String digest = Purchase.digest(payload);
                    Object[] logArgs = {Purchase.digest(p.orderId), digest};
                    state = PurchaseState.PURCHASING;
                    // An existing subscription is verified instead of being purchased again.
                    onSubscribeStart();
                    billingHelper.verifySignature (
                            p.purchaseData,
                            p.signature,
                            digest,
                            new BillingHelper.VerifyCallback() {
                                @Override
                                public void onVerified(boolean verified) {
                                    if (verified) {
                                        // Both verification outcomes are sent to
                                        // onConsumeFinished. A failure uses -1003, which appears
                                        // there as status 3 or error code 3.
                                        onConsumeFinished(new BillingResult(0, "Success"), purchase);
                                    } else {
                                        BillingResult result = new BillingResult(-1003,
                                                "Signature verification failed for sku " + purchase.sku);
                                        onConsumeFinished(result, purchase);
                                    }
                                }
                            });
                    return;
                } else {
                    purchases.add(p);
                }
            }

            // Owned one-time purchases are consumed before any new SKU is offered. Their results
            // come back through onPurchaseFinished, which expects CONSUMING.
            if (purchases.size() > 0) {
                state = PurchaseState.CONSUMING;
                billingHelper.consume(purchases);
            } else if (resumed) {
                observer.showMessage(getDialogCallback());
                List<SkuDetails> skuRecords = new ArrayList<SkuDetails> (inventory.skuDetails.values());
                // The number of SKUs picks the path: none shows status 2 and ends at IDLE, one is
                // bought directly, and two or more go to the picker.
                if (skuRecords.size() == 0) {
                    observer.showStatus(2, getDialogCallback());
                    state = PurchaseState.IDLE;
                } else if (skuRecords.size() == 1) {
                    state = PurchaseState.PURCHASING;
                    observer.deliverToken(skuRecords.get(0).sku);
                    billingHelper.launchPurchase(getDialogCallback(), skuRecords.get(0).sku,
                            skuRecords.get(0).type, payload);
                } else {
                    state = PurchaseState.CHOOSING_SKU;
                    observer.showSkuChoices(getSkuPicker(),
                            new ArrayList(inventory.skuDetails.values()),
                            getPayloadTitle());
                }
            } else {
                // Nothing is shown while paused. The flow is left IDLE, so after onResume shows
                // the message the user has to start again.
                resultDeferred = true;
                state = PurchaseState.IDLE; // no callback so this needs to be in idle state
            }
        }
    }
    /**
     * Called after subscription verification in this class and presumably by the helper. A failure
     * shows a status while resumed, or an error code while paused: -1005 gives 7 or 4, -1003 gives
     * 3 or 3, and any other code gives 1 or 2.
     */
    @Override public final void onConsumeFinished(BillingResult result, Purchase msg) {
        if (billingHelper == null) return;
        Assert.assertTrue(state == PurchaseState.PURCHASING || state == PurchaseState.SUBSCRIBING);
        if (result.responseCode != 0) {
            // Only failures in the subscription path also raise the general message, or defer it
            // while paused.
            if (state == PurchaseState.SUBSCRIBING) {
                if (resumed) {
                    observer.showMessage(getDialogCallback());
                } else {
                    // failure is deferred from resume as well
                    resultDeferred = true;
                }
            }
            switch (result.responseCode) {
                case -1005:
                    if (resumed) {
                        observer.showStatus(7, getDialogCallback());
                    } else {
                        observer.showErrorCode(4);
                    }
                    break;
                case -1003:
                    if (resumed) {
                        observer.showStatus(3, getDialogCallback());
                    } else {
                        observer.showErrorCode(3);
                    }
                    break;
                default:
                    if (resumed) {
                        observer.showStatus(1, getDialogCallback());
                    } else {
                        observer.showErrorCode(2);
                    }
                    break;
            }
            // Cleared so onResume does not show the in-progress status for a flow that has already
            // failed.
            consumeDeferred = false;
            state = PurchaseState.IDLE;
        } else {
            state = PurchaseState.CONSUMING;
            // A verified subscription skips consumption and finishes at once with a success
            // result. Any other purchase, including a null one, is consumed as a single-item list.
            if (msg != null && msg.type.equals("subs")) {
                onPurchaseFinished(msg, new BillingResult(0, "Don't consume 'subs' item."));
            } else {
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(msg);
                billingHelper.consume(purchases);
            }
        }
    }
    /**
     * Final step of every successful path, and requires CONSUMING. The message, or its deferral,
     * always comes before the outcome.
     */
    @Override public final void onPurchaseFinished(Purchase purchase, BillingResult result) {
        if (billingHelper == null) return;
        Assert.assertTrue(state == PurchaseState.CONSUMING);
        consumeDeferred = false;
        state = PurchaseState.IDLE;
        if (resumed) {
            observer.showMessage(getDialogCallback());
        } else {
            // the result is deferred until resume
            resultDeferred = true;
        }
        if (result.responseCode == 0) {
            if (resumed) {
                // Only the resumed path hands over the token. While paused the observer gets error
                // code 1 instead, and failure gives status 1 or error code 2.
                observer.deliverPurchase(getDialogCallback(), purchase.purchaseToken);
            } else {
                observer.showErrorCode(1);
            }
        } else {
            if (resumed) {
                observer.showStatus(1, getDialogCallback());
            } else {
                observer.showErrorCode(2);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Set before the flushes below, so callbacks triggered from here go straight to the
        // observer instead of being deferred again.
        resumed = true;
        // The in-progress status 4 is shown before the deferred message.
        if (consumeDeferred) {
            consumeDeferred = false;
            observer.showStatus(4, getDialogCallback());
        }
        if (resultDeferred) {
            resultDeferred = false;
            observer.showMessage(getDialogCallback());
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        // From here until the next onResume, results are deferred or sent as error codes.
        resumed = false;
    }
    @Override
    public final void onSubscribeStart() {
        if (billingHelper == null) return;
        // Called only from the subscription branch of onInventoryLoaded, after it has set
        // PURCHASING.
        Assert.assertTrue(state == PurchaseState.PURCHASING);
        state = PurchaseState.SUBSCRIBING;
        consumeDeferred = true;
    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Stored as state - 1 so it can be used directly as an index into PurchaseState.values()
        // when restoring. For example, CONSUMING (7) is saved as 6.
        savedInstanceState.putInt(stateKey, state - 1);
    }
}
