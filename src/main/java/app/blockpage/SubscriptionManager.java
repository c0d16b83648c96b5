/*
 * Reads the subscription status and the remaining count from the licence that ActivationState
 * holds. Each call fetches the licence again, so results follow the latest licence. One shared
 * instance serves every caller, and it keeps no state of its own.
 */
package app.blockpage;

import com.telteno.licence.LicenceServer;

/**
 * The subscription as the current licence grants it. Without a licence the status is Undefined
 * and nothing remains.
 */
public final class SubscriptionManager {

    private static final SubscriptionManager INSTANCE = new SubscriptionManager();

    public static final class Subscription {
        private final long remainingCount;

        Subscription(final long remainingCount) {
            this.remainingCount = remainingCount;
        }

        public long getRemainingCount() {
            return remainingCount;
        }
    }

    private SubscriptionManager() {
    }

    public static SubscriptionManager getInstance() {
        return INSTANCE;
    }

    public SubscriptionStatus getStatus() {
        final LicenceServer.Licence licence = ActivationState.getLicence();
        // Enum valueOf needs the licence status to spell a constant exactly, case included; any
        // other string throws IllegalArgumentException.
        return licence == null ? SubscriptionStatus.Undefined : SubscriptionStatus.valueOf(licence.status);
    }

    public Subscription getSubscription() {
        final LicenceServer.Licence licence = ActivationState.getLicence();
        // With no licence the count is 0, matching the Undefined status.
        return new Subscription(licence == null ? 0 : licence.remainingCount);
    }
}
