/*
 * Runs the subscription purchaser against a local billing backend and an in-memory store, reading
 * the single result it hands to its callback. The backend URL is written to the billing
 * preferences before each test. The constructor alone starts the work, so each run waits for the
 * callback.
 */
package app.blockpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appstore.billing.StoreBilling;
import vendor.billing.BillingBackend;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionPurchaserTest {

    private BillingBackend backend;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        StoreBilling.clearPurchases();
        backend = new BillingBackend();
        backend.products = new JSONObject("{\"ms_year\":{}}");
        // The purchaser reaches the backend through this stored URL, so it must be written before
        // any purchaser is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("billing", Context.MODE_PRIVATE)
                .edit().putString("url", backend.url("/")).commit();
    }

    @After
    public void tearDown() {
        backend.stop();
        StoreBilling.clearPurchases();
    }

    private String purchase() throws Exception {
        results.clear();
        new SubscriptionPurchaser(RuntimeEnvironment.getApplication(), "LK-7", "ms", results::add, "ref-1");
        // Reuses the purchase flow test's polling, which idles the main looper until a result
        // arrives or 10 seconds pass.
        PurchaseFlowTest.await(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void nothingOwnedGivesNull() throws Exception {
        assertNull(purchase());
    }

    @Test
    public void failedProductListGivesNull() throws Exception {
        backend.products = null;
        // A failed product request also yields null rather than an error.
        assertNull(purchase());
    }

    @Test
    public void ownedSubscriptionGivesTokenOnlyWhenVerified() throws Exception {
        StoreBilling.addPurchase("subs", BillingProductsRequestTest.receipt("ms_year", "tok-sub"), "sig");
        // The first report is refused, so no token comes back. Once the backend accepts, the
        // second report carries as identification the licence key and reference given to the
        // constructor.
        assertNull(purchase());
        backend.acceptPurchases = true;
        assertEquals("tok-sub", purchase());
        final JSONObject identification = backend.reports.get(1).getJSONObject("identification");
        assertEquals("LK-7", identification.getString("license_key"));
        assertEquals("ref-1", identification.getString("uuid"));
    }
}
