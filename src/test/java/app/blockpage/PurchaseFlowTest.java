/*
 * Runs the purchase fragment end to end against a local billing backend and an in-memory store,
 * recording every observer callback as a string in a shared list. The fragment is created with the
 * Observer class and added to a live activity. startPurchase then works off the main thread, and
 * tests poll the event list while draining the main looper until the wanted event appears. The
 * event list is cleared before each test, and store purchases before and after.
 */
package app.blockpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.telteno.billing.v3.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import appstore.billing.StoreBilling;
import vendor.billing.BillingBackend;

@RunWith(RobolectricTestRunner.class)
public class PurchaseFlowTest {

    /**
     * Static because the flow is given the Observer class rather than an instance, so the instance
     * it makes can only report through static fields.
     */
    static final List<String> events = new ArrayList<>();
    static SkuPicker picker;
    static List<SkuDetails> choices;

    public static class Observer implements PurchaseFlow.PurchaseObserver {
        public void showStatus(int status, DialogCallback callback) { events.add("status " + status); }
        public void showMessage(DialogCallback callback) { events.add("message"); }
        public void showErrorCode(int errorCode) { events.add("error " + errorCode); }
        public void deliverToken(String token) { events.add("token " + token); }
        public void deliverPurchase(DialogCallback callback, String token) { events.add("purchase " + token); }
        /**
         * Keeps the picker and the offered SKUs so a test can make the choice later.
         */
        public void showSkuChoices(SkuPicker p, List<SkuDetails> skus, String title) {
            picker = p;
            choices = skus;
            events.add("choices " + skus.size() + " " + title);
        }
        public void showSkuPicker(SkuPicker p) { events.add("picker"); }
    }

    private BillingBackend backend;
    private ActivityController<Activity> activity;
    private PurchaseFlow flow;

    /**
     * Results are posted to the main looper, so each poll idles it; the 5 ms sleep gives the
     * worker thread time, and the whole wait fails after 10 seconds.
     */
    static void await(final BooleanSupplier done) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void purchaseUntil(final String event) throws Exception {
        flow.startPurchase("payload");
        await(() -> events.contains(event));
        // Each flow must be back at IDLE once its final event has arrived.
        assertEquals(PurchaseFlow.PurchaseState.IDLE, flow.state);
    }

    @Before
    public void setUp() throws Exception {
        events.clear();
        StoreBilling.clearPurchases();
        backend = new BillingBackend();
        // One product, ms_year, by default, so the flow buys it without offering a choice.
        backend.products = new JSONObject("{\"ms_year\":{}}");
        activity = Robolectric.buildActivity(Activity.class).setup();
        flow = PurchaseFlow.create(backend.url("/"), null, Observer.class, null);
        activity.get().getFragmentManager().beginTransaction().add(flow, "purchase").commitNow();
    }

    @After
    public void tearDown() {
        backend.stop();
        StoreBilling.clearPurchases();
    }

    @Test
    public void oneSkuIsBoughtAndTheUnpaidStoreCancels() throws Exception {
        // The store takes no payment, so after status 0, a message and the token for ms_year the
        // purchase ends with status 7.
        purchaseUntil("status 7");
        assertEquals(Arrays.asList("status 0", "message", "token ms_year", "status 7"), events);
    }

    @Test
    public void noSkuDeliversNoPurchase() throws Exception {
        backend.products = new JSONObject();
        // An empty product list ends with a purchase delivery whose token is null.
        purchaseUntil("purchase null");
    }

    @Test
    public void severalSkusAreOfferedAndThePickedOneIsBought() throws Exception {
        backend.products = new JSONObject("{\"ms_year\":{},\"ms_month\":{}}");
        flow.startPurchase("payload");
        await(() -> events.contains("choices 2 Choose a subscription"));
        assertEquals(PurchaseFlow.PurchaseState.CHOOSING_SKU, flow.state);
        // Picking the second offer must lead to its own token, not the first SKU's.
        picker.pick(choices.get(1));
        await(() -> events.contains("status 7"));
        assertTrue(events.contains("token " + choices.get(1).sku));
    }

    @Test
    public void failureWhilePausedIsShownOnResume() throws Exception {
        // Null products make the product request fail; while the activity is paused the failure
        // message is held back and shown only on resume.
        backend.products = null;
        activity.pause();
        flow.startPurchase("payload");
        await(() -> flow.state == PurchaseFlow.PurchaseState.IDLE);
        assertEquals(Arrays.asList("status 0"), events);
        activity.resume();
        assertEquals(Arrays.asList("status 0", "message"), events);
    }

    @Test
    public void ownedItemIsConsumedAndDelivered() throws Exception {
        // An item already owned is consumed from the store and its token delivered without a new
        // purchase.
        StoreBilling.addPurchase("inapp", BillingProductsRequestTest.receipt("old", "tok-old"), "sig");
        purchaseUntil("purchase tok-old");
        assertTrue(StoreBilling.connect(null).getPurchases("inapp").isEmpty());
    }

    @Test
    public void ownedSubscriptionIsDeliveredOnlyWhenTheBackendVerifiesIt() throws Exception {
        // A subscription token is delivered only after the backend accepts the report: the first
        // run is refused and ends with status 3, and the second run's report, the second one
        // recorded, must carry the store receipt.
        flow.billingHelper.subscriptionsEnabled = true;
        final String data = BillingProductsRequestTest.receipt("ms_year", "tok-sub");
        StoreBilling.addPurchase("subs", data, "sig");
        purchaseUntil("status 3");
        backend.acceptPurchases = true;
        purchaseUntil("purchase tok-sub");
        assertEquals(data, backend.reports.get(1).getJSONObject("purchase_data").getString("receipt"));
    }
}
