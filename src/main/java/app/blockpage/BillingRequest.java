/*
 * Base of the backend calls. The factory methods build a products request for a product path under
 * the configured billing URL. request performs one blocking HTTP exchange and maps network, HTTP
 * and JSON failures to BillingException codes. Subclasses build the product list and the purchase
 * report on top of request.
 */
package app.blockpage;

import android.content.Context;
import android.util.Log;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call to the vendor's billing backend: each endpoint is a path under baseUrl that answers
 * JSON. A body is POSTed; without one the endpoint is fetched with GET.
 */
public abstract class BillingRequest {

    private static final String TAG = "BillingRequest";
    /**
     * Applied to both connecting and reading, so each may wait up to 30 seconds.
     */
    private static final int TIMEOUT_MS = 30000;

    public final String baseUrl;
    public final String authToken;
    public final String uuid;
    public final String licenseId;
    public Map<String, HashMap<String, String>> productDetails = new HashMap<>();
    /**
     * When set, every request carries the X-Test-Mode header.
     */
    public boolean testMode;
    public boolean logEnabled;

    protected BillingRequest(final String baseUrl, final String authToken, final String uuid, final String licenseId) {
        this.baseUrl = baseUrl;
        this.authToken = authToken;
        this.uuid = uuid;
        this.licenseId = licenseId;
    }

    /**
     * The request of a product: its backend lies under the billing URL setting (preferences
     * "billing", key "url"; R.string.billing_url when unset).
     */
    public static BillingRequest create(final String licenseKey, final int type, final String product, final String authToken, final String uuid) {
        final Context context = MobileSecurityApplication.getContext();
        final String url = context.getSharedPreferences("billing", Context.MODE_PRIVATE)
                .getString("url", context.getString(R.string.billing_url));
        // product is appended as a path segment with a trailing slash, so endpoints resolve under
        // it. Example: a base ending in "/" plus product "pro" gives a baseUrl of that base
        // followed by "pro/".
        return of(url + product + "/", type, licenseKey, authToken, uuid);
    }

    /**
     * Type 2 is the products request, the only kind there is.
     */
    public static BillingRequest of(final String url, final int type, final String licenseId, final String authToken, final String uuid) {
        // type is not consulted; every call builds a BillingProductsRequest.
        return new BillingProductsRequest(url, authToken, uuid, licenseId);
    }

    protected abstract List<String> queryProductList() throws BillingException;

    protected abstract boolean sendPurchase(String purchaseData, String signature, String licenseId);

    /**
     * Calls baseUrl + endpoint, sending uuid as the X-UUID header when set. A failed connection
     * or an HTTP error gives code -2001, a reply that is not JSON -2002.
     */
    protected JSONObject request(final String endpoint, final JSONObject body, final String uuid) throws BillingException {
        HttpURLConnection connection = null;
        try {
            // Performs blocking network I/O, which Android refuses on the main thread.
            connection = (HttpURLConnection) new URL(this.baseUrl + endpoint).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            if (uuid != null) {
                connection.setRequestProperty("X-UUID", uuid);
            }
            if (this.testMode) {
                connection.setRequestProperty("X-Test-Mode", "1");
            }
            if (body != null) {
                // setDoOutput makes HttpURLConnection send a POST; without a body the request
                // stays a GET.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            final int status = connection.getResponseCode();
            // For statuses of 400 and up the body is on the error stream, and getInputStream would
            // throw IOException.
            final String reply = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (this.logEnabled) {
                Log.d(TAG, endpoint + ": HTTP " + status + " " + reply);
            }
            // Any status outside 200-299 fails after its body was read and logged. Example: 404
            // gives code -2001 with the message endpoint + ": HTTP 404".
            if (status / 100 != 2) {
                throw new BillingException(-2001, endpoint + ": HTTP " + status);
            }
            // An empty or non-JSON 2xx body fails here and becomes -2002.
            return new JSONObject(reply);
        } catch (final IOException e) {
            throw new BillingException(-2001, e.toString());
        } catch (final JSONException e) {
            throw new BillingException(-2002, e.toString());
        } finally {
            if (connection != null) {
                // Runs on every path, including thrown exceptions.
                connection.disconnect();
            }
        }
    }

    private static String read(final InputStream in) throws IOException {
        final ByteArrayOutputStream text = new ByteArrayOutputStream();
        // A null stream, which getErrorStream can return, yields an empty string.
        if (in != null) {
            try (InputStream stream = in) {
                final byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream; the buffer is never empty, so a
                // positive count is what keeps the loop going.
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
            }
        }
        // Decoded once after all bytes are collected, so a multi-byte UTF-8 character split across
        // two reads decodes correctly.
        return text.toString("UTF-8");
    }
}
