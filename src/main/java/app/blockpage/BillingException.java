package app.blockpage;

/**
 * A failed billing call, with the code that tells why.
 */
public final class BillingException extends Exception {

    public final int code;

    public BillingException(final int code, final String message) {
        super(message);
        this.code = code;
    }
}
