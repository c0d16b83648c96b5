/*
 * One shared instance reports a trial licence by asking the subscription manager for its current
 * status each time.
 */
package app.blockpage;

/**
 * Parental control's view of the licence.
 */
public final class ParentalState {

    private static final ParentalState INSTANCE = new ParentalState();

    private ParentalState() {
    }

    public static ParentalState getInstance() {
        return INSTANCE;
    }

    public boolean isTrialLicenseInUse() {
        return SubscriptionManager.getInstance().getStatus() == SubscriptionStatus.Trial;
    }
}
