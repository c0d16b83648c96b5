package app.blockpage;

public final class CosmosValueUtil {

    /** Sent in place of a missing value, so the key is still present. */
    public static final StringValue EMPTY = new StringValue("");

    private CosmosValueUtil() {
    }
}
