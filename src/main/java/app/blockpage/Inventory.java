package app.blockpage;

import com.telteno.billing.v3.SkuDetails;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The owned purchases and the SKU details of one query, each keyed by SKU.
 */
public final class Inventory {

    public final Map<String, Purchase> purchases = new LinkedHashMap<>();
    public final Map<String, SkuDetails> skuDetails = new LinkedHashMap<>();
}
