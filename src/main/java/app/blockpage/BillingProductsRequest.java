/*
 * Talks to the billing backend through BillingRequest.request. queryProductList fetches the
 * product list and records subscription details for each product, replacing productDetails on each
 * call and turning JSON errors into BillingException code -2002. sendPurchase posts a store
 * receipt with its signature, identifies the buyer by auth token when one is set or otherwise by
 * license key and optional uuid, and reports success as a boolean.
 */
package app.blockpage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class BillingProductsRequest extends BillingRequest {

    BillingProductsRequest(final String baseUrl, final String authToken, final String uuid, final String licenseId) {
        super(baseUrl, authToken, uuid, licenseId);
    }

    @Override
    protected final List<String> queryProductList() throws BillingException {
        final JSONObject result = request("product", null, this.uuid);
        // Assigned before parsing, so if parsing fails it holds only the products read before the
        // failure.
        this.productDetails = new HashMap<>();
        try {
            final JSONObject productsJsonMap = result.getJSONObject("product_list");
            final int productsCount = productsJsonMap.length();
            final Iterator<String> subscriptionsIds = productsJsonMap.keys();
            final List<String> productList = new LinkedList<>();
            // Products are listed in the order the JSONObject iterates its keys.
            while (subscriptionsIds.hasNext()) {
                final String productId = subscriptionsIds.next();
                productList.add(productId);
                final JSONObject product = productsJsonMap.getJSONObject(productId);
                final HashMap<String, String> productDetail = new HashMap<>();
                // optString gives an empty string for a missing field, so every detail map has all
                // three keys.
                productDetail.put("subscription_length", product.optString("subscription_length"));
                productDetail.put("subscription_quota", product.optString("subscription_quota"));
                productDetail.put("subscription_type", product.optString("subscription_type"));
                this.productDetails.put(productId, productDetail);
            }
            return productList;
        } catch (final JSONException e) {
            throw new BillingException(-2002, e.toString());
        }
    }

    @Override
    protected final boolean sendPurchase(final String purchaseData, final String signature, final String licenseId) {
        try {
            final JSONObject requestData = new JSONObject();
            // The receipt is parsed only to read productId and, when needed, developerPayload; the
            // raw string itself is what gets sent as receipt.
            final JSONObject receiptData = new JSONObject(purchaseData);
            final JSONObject purchaseInfo = new JSONObject();

            purchaseInfo.put("receipt", purchaseData);
            purchaseInfo.put("signature", signature);

            requestData.put("purchase_data", purchaseInfo);
            requestData.put("product_id", receiptData.getString("productId"));

            if (this.authToken != null) {
                final JSONObject identification = new JSONObject();
                identification.put("authentication_token", this.authToken);
                requestData.put("identification", identification);
            } else {
                final JSONObject identification = new JSONObject();
                // An explicit licenseId wins; otherwise the license key is decoded from the
                // receipt's developerPayload.
                identification.put("license_key", licenseId == null ? Purchase.decodePayload(receiptData.getString("developerPayload")) : licenseId);
                if (this.uuid != null) {
                    identification.put("uuid", this.uuid);
                }
                requestData.put("identification", identification);
            }

            // The response is ignored; only an exception counts as failure.
            request("purchase", requestData, null);
            return true;
        } catch (final JSONException | BillingException e) {
            return false;
        }
    }
}
