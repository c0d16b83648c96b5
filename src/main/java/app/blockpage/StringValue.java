package app.blockpage;

/**
 * A text value sent to Cosmos.
 */
public final class StringValue {

    public final String value;

    public StringValue(final String value) {
        this.value = value;
    }
}
