package com.telteno.billing.v3;

/**
 * A product that the store sells: its SKU and type ("inapp" or "subs").
 */
public final class SkuDetails {

    public final String sku;
    public final String type;

    public SkuDetails(final String sku, final String type) {
        this.sku = sku;
        this.type = type;
    }
}
