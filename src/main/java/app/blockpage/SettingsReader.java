/*
 * Reads a setting by key as text, an integer or a boolean.
 */
package app.blockpage;

public interface SettingsReader<K> {
    String getString(K key);

    int getInt(K key);

    Boolean getBoolean(K key);
}
