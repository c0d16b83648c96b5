/*
 * Opens the application's settings store over the application context, with a fixed set of keys
 * and their defaults. Each getInstance or getSettings call builds a new store object; both return
 * the same kind of object, once typed for reading and once for editing.
 */
package com.telteno.ms.settings;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.HashMap;

import app.blockpage.KeyedSetting;
import app.blockpage.SettingsEditor;
import app.blockpage.SettingsReader;
import app.blockpage.SettingsStore;

/**
 * The application's own settings, kept over the application context. Scans and browsing
 * protection start on; every other setting starts empty, false or zero.
 */
public final class ApplicationSettings extends SettingsStore<ApplicationSettings.Key> {

    /**
     * Each key carries a fixed id set by hand, not its ordinal, so reordering the constants keeps
     * every id; the seven ids here are distinct.
     */
    public enum Key implements KeyedSetting {
        SAFE_ACTIVATION_CODE(0),
        UI_LAUNCHED_ON_EXPIRATION_COUNT(1),
        HAS_SIGNED_IN_TO_SAFE_DIGI_PARENTING(2),
        VIRUS_SCAN_UPON_INSTALLATION(3),
        VIRUS_SCAN_UPON_STORAGE_MOUNTED(4),
        ENABLE_BROWSING_PROTECTION(5),
        USER_ENABLED_ACCESSIBILITY_ONCE(6),
        ;

        private final int id;

        Key(int id) {
            this.id = id;
        }

        @Override
        public final int getId() {
            return id;
        }
    }

    /**
     * MobileSecurityApplication.getContext reads the instance that the application's onCreate
     * sets, so this must not run before that.
     */
    private ApplicationSettings() {
        // An anonymous HashMap subclass fills the defaults; keys left out of it, such as
        // SAFE_ACTIVATION_CODE, start empty.
        super(MobileSecurityApplication.getContext(), "application_settings", new HashMap<Key, Object>() {{
            put(Key.UI_LAUNCHED_ON_EXPIRATION_COUNT, 0);
            put(Key.VIRUS_SCAN_UPON_INSTALLATION, true);
            put(Key.VIRUS_SCAN_UPON_STORAGE_MOUNTED, true);
            put(Key.ENABLE_BROWSING_PROTECTION, true);
        }});
    }

    /**
     * Gives the same object as getSettings, seen only through its reading interface.
     */
    public static SettingsReader<Key> getInstance() {
        return getSettings();
    }

    public static SettingsEditor<Key> getSettings() {
        return new ApplicationSettings();
    }
}
