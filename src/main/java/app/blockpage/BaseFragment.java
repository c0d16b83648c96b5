package app.blockpage;

import android.app.Fragment;

/**
 * Base of the app's fragments. The fragment itself is the {@link DialogCallback}: dialogs are
 * shown on the activity it is attached to.
 */
public class BaseFragment extends Fragment implements DialogCallback {

    protected DialogCallback getDialogCallback() {
        return this;
    }

    /**
     * The picker through which a chosen SKU of a {@link PurchaseFlow} is bought.
     */
    protected SkuPicker getSkuPicker() {
        return new SkuPicker((PurchaseFlow) this);
    }

    protected String getPayloadTitle() {
        return getString(R.string.billing_choose_plan);
    }
}
