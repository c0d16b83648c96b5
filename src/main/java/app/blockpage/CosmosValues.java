/*
 * Keeps string values by key, in the order they were added.
 */
package app.blockpage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Values sent to Cosmos, by key.
 */
public final class CosmosValues {

    public final Map<String, StringValue> entries = new LinkedHashMap<>();

    public static StringValue toValue(final String text) {
        // Null stays null instead of becoming an empty value.
        return text == null ? null : new StringValue(text);
    }
}
