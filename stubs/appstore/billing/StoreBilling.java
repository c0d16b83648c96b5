// Stand-in for the app store's in-app billing service, which cannot be had here. It answers
// unpaid: it lists every SKU it is asked about, owns no purchase, and ends each purchase attempt as
// cancelled by the user. Only a test's own call to addPurchase gives it an owned purchase.
package appstore.billing;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class StoreBilling {

    public static final int RESULT_OK = 0;
    public static final int RESULT_USER_CANCELED = 1;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    private static final StoreBilling INSTANCE = new StoreBilling();

    // Each owned purchase as {type, purchase data, signature}.
    private final List<String[]> owned = new ArrayList<>();

    public static StoreBilling connect(final Context context) {
        return INSTANCE;
    }

    /** For tests only: the store then owns this purchase. */
    public static synchronized void addPurchase(final String type, final String purchaseData, final String signature) {
        INSTANCE.owned.add(new String[] {type, purchaseData, signature});
    }

    /** For tests only: back to owning nothing. */
    public static synchronized void clearPurchases() {
        INSTANCE.owned.clear();
    }

    public List<String> getSkuDetails(final String type, final List<String> skus) {
        return new ArrayList<>(skus);
    }

    /** The owned purchases of the type, each as {purchase data, signature}. */
    public List<String[]> getPurchases(final String type) {
        synchronized (StoreBilling.class) {
            final List<String[]> purchases = new ArrayList<>();
            for (final String[] purchase : owned) {
                if (purchase[0].equals(type)) {
                    purchases.add(new String[] {purchase[1], purchase[2]});
                }
            }
            return purchases;
        }
    }

    public int buy(final Activity activity, final String sku, final String type, final String developerPayload) {
        return RESULT_USER_CANCELED;
    }

    public int consume(final String purchaseToken) {
        synchronized (StoreBilling.class) {
            for (final Iterator<String[]> it = owned.iterator(); it.hasNext(); ) {
                try {
                    if (new JSONObject(it.next()[1]).getString("purchaseToken").equals(purchaseToken)) {
                        it.remove();
                        return RESULT_OK;
                    }
                } catch (final JSONException e) {
                    // Not a purchase with a token: not the one to consume.
                }
            }
            return RESULT_ITEM_NOT_OWNED;
        }
    }
}
