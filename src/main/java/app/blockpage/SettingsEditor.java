/*
 * Base for settings that can be written as well as read; subclasses supply put, and the shared
 * converter coerces stored values into the requested types.
 */
package app.blockpage;

/**
 * Settings that can be read and written. The converter turns a value into the type a setting holds.
 */
public abstract class SettingsEditor<K> implements SettingsReader<K> {

    public final Converter converter = new Converter();

    public abstract void put(K key, Object value);

    public static final class Converter {
        public Object convert(Object value, Class<?> type) {
            // Null and values already of the type are returned unchanged.
            if (value == null || type.isInstance(value)) {
                return value;
            }
            final String text = String.valueOf(value);
            if (type == int.class || type == Integer.class) {
                // A Number narrows directly, for example Long 5 becomes Integer 5; anything else
                // is parsed as text, and text that is not a number throws NumberFormatException.
                return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text);
            }
            if (type == long.class || type == Long.class) {
                return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text);
            }
            if (type == boolean.class || type == Boolean.class) {
                // Any text other than "true", ignoring case, gives false.
                return Boolean.parseBoolean(text);
            }
            // Any other type gets the value's text form.
            return text;
        }
    }
}
