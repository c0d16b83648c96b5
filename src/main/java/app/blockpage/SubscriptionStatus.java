package app.blockpage;

import android.content.Context;

/**
 * Subscription states as the licence names them. Undefined means no licence was granted.
 */
public enum SubscriptionStatus {
    Undefined, Trial, Valid, Subscribed, Resigned, Free, Expired;

    public static SubscriptionStatus getInstance(final Context context) {
        return SubscriptionManager.getInstance().getStatus();
    }

    /** True for the states that get the full product. */
    public boolean isActive() {
        return this == Trial || this == Valid || this == Subscribed || this == Resigned;
    }
}
