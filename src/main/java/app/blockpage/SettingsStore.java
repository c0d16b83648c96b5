/*
 * Stores each setting in a private SharedPreferences file under its key's numeric id, written as a
 * string. Integer and boolean reads pass the stored or default value through the converter, so a
 * value stored as text can still be read as a number. Writes pick the preference type from the
 * value's runtime class.
 */
package app.blockpage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Settings kept in the SharedPreferences named by the store name, each under its key's id. A
 * setting that was never written reads as its default.
 */
public class SettingsStore<K extends KeyedSetting> extends SettingsEditor<K> {

    private final SharedPreferences preferences;
    private final Map<K, Object> defaults;

    public SettingsStore(Context context, String storeName, Map<K, Object> defaults) {
        this.preferences = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
        this.defaults = defaults;
    }

    private Object get(K key) {
        final String name = String.valueOf(key.getId());
        // contains decides which source is used, so any stored value, even false or 0, overrides
        // the default; getAll returns whatever type was stored under the id.
        return preferences.contains(name) ? preferences.getAll().get(name) : defaults.get(key);
    }

    @Override
    public String getString(K key) {
        final Object value = get(key);
        return value == null ? null : String.valueOf(value);
    }

    @Override
    public int getInt(K key) {
        final Object value = converter.convert(get(key), int.class);
        // A setting missing from both the store and the defaults reads as 0.
        return value == null ? 0 : (Integer) value;
    }

    @Override
    public Boolean getBoolean(K key) {
        final Object value = converter.convert(get(key), boolean.class);
        // A missing value reads as false, never null, despite the boxed return type.
        return value != null && (Boolean) value;
    }

    @Override
    public void put(K key, Object value) {
        final String name = String.valueOf(key.getId());
        final SharedPreferences.Editor editor = preferences.edit();
        // Removing the entry makes the next read fall back to the default.
        if (value == null) {
            editor.remove(name);
        } else if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(name, (Long) value);
        } else {
            // Other types, such as Float, are stored as text; getInt later parses that text, so
            // 1.5 would throw NumberFormatException.
            editor.putString(name, String.valueOf(value));
        }
        // apply updates memory at once and writes to disk in the background, without reporting
        // failure.
        editor.apply();
    }
}
