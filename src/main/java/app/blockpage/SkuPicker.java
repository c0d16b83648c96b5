package app.blockpage;

import com.telteno.billing.v3.SkuDetails;

/**
 * Handed to {@link PurchaseFlow.PurchaseObserver#showSkuChoices}: the observer calls pick with
 * the SKU the user chose, which starts that purchase.
 */
public final class SkuPicker {

    private final PurchaseFlow flow;

    SkuPicker(final PurchaseFlow flow) {
        this.flow = flow;
    }

    public void pick(final SkuDetails skuDetails) {
        flow.state = PurchaseFlow.PurchaseState.PURCHASING;
        flow.observer.deliverToken(skuDetails.sku);
        flow.billingHelper.launchPurchase(flow, skuDetails.sku, skuDetails.type, flow.payload);
    }
}
