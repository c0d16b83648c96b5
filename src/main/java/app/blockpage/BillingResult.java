package app.blockpage;

/**
 * Outcome of a billing step: response code 0 is success.
 */
public final class BillingResult {

    public final int responseCode;
    public final String message;

    public BillingResult(final int responseCode, final String message) {
        this.responseCode = responseCode;
        this.message = message;
    }
}
