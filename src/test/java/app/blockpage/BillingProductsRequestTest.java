/*
 * Runs BillingRequest against an in-process BillingBackend: querying the product list and its
 * details, failing with a code when the reply has no list, and reporting purchases with the right
 * identification. receipt builds purchase JSON whose developerPayload carries a license key in
 * Base64, and sendPurchase falls back to that key when none is passed in. Each test gets a fresh
 * backend, and tearDown stops it.
 */
package app.blockpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.util.Base64;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import vendor.billing.BillingBackend;

@RunWith(RobolectricTestRunner.class)
public class BillingProductsRequestTest {

    /**
     * Created anew in setUp and stopped in tearDown, so settings and recorded reports never carry
     * over between tests.
     */
    private BillingBackend backend;

    /**
     * developerPayload holds the license key in Base64 without line breaks; the report test
     * expects the decoded "LK-1" in the identification.
     */
    static String receipt(final String sku, final String token) throws Exception {
        return new JSONObject().put("orderId", "order-" + token).put("packageName", "com.telteno.ms")
                .put("productId", sku).put("purchaseToken", token)
                .put("developerPayload", Base64.encodeToString("LK-1".getBytes(), Base64.NO_WRAP)).toString();
    }

    @Before
    public void setUp() throws Exception {
        backend = new BillingBackend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void productListGivesIdsAndDetails() throws Exception {
        backend.products = new JSONObject("{\"ms_year\":{\"subscription_length\":\"12\",\"subscription_type\":\"subs\"}}");
        // The last argument reaches the report as identification uuid, and the fourth, when set,
        // as authentication_token.
        final BillingRequest request = BillingRequest.of(backend.url("/"), 2, null, null, "u1");
        assertEquals(Collections.singletonList("ms_year"), request.queryProductList());
        assertEquals("12", request.productDetails.get("ms_year").get("subscription_length"));
        // A detail key the backend leaves out comes back as an empty string rather than null.
        assertEquals("", request.productDetails.get("ms_year").get("subscription_quota"));
    }

    @Test
    public void replyWithoutProductListIsError2002() {
        try {
            // backend.products is never set here, so the reply has no product list and the query
            // throws BillingException with code -2002.
            BillingRequest.of(backend.url("/"), 2, null, null, null).queryProductList();
            fail();
        } catch (final BillingException e) {
            assertEquals(-2002, e.code);
        }
    }

    @Test
    public void purchaseReportSendsLicenseKeyFromPayloadAndFailsWhenRefused() throws Exception {
        final String data = receipt("ms_year", "t1");
        final BillingRequest request = BillingRequest.of(backend.url("/"), 2, null, null, "u1");
        // acceptPurchases starts false, so the first report is refused and sendPurchase returns
        // false; that refused report is still recorded, which is why the accepted one is
        // reports.get(1).
        assertFalse(request.sendPurchase(data, "sig", null));
        backend.acceptPurchases = true;
        assertTrue(request.sendPurchase(data, "sig", null));
        final JSONObject report = backend.reports.get(1);
        assertEquals("ms_year", report.getString("product_id"));
        assertEquals(data, report.getJSONObject("purchase_data").getString("receipt"));
        assertEquals("LK-1", report.getJSONObject("identification").getString("license_key"));
        assertEquals("u1", report.getJSONObject("identification").getString("uuid"));
    }

    @Test
    public void purchaseReportPrefersAuthTokenAndGivenLicenseKey() throws Exception {
        backend.acceptPurchases = true;
        // With an auth token, the identification holds only that token, and the given license key
        // and uuid are left out.
        assertTrue(BillingRequest.of(backend.url("/"), 2, null, "token-9", "u1").sendPurchase(receipt("a", "t"), "s", "LK-2"));
        // Without a token or uuid, the license key passed in is used instead of the one in the
        // receipt payload.
        assertTrue(BillingRequest.of(backend.url("/"), 2, null, null, null).sendPurchase(receipt("a", "t"), "s", "LK-2"));
        assertEquals("{\"authentication_token\":\"token-9\"}", backend.reports.get(0).getJSONObject("identification").toString());
        assertEquals("{\"license_key\":\"LK-2\"}", backend.reports.get(1).getJSONObject("identification").toString());
    }
}
