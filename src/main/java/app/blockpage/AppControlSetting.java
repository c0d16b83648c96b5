/*
 * Enumerates the keys of the app-control settings, each with a fixed integer id returned by getId
 * for KeyedSetting; the ids run 0 to 8 in declaration order.
 */
package app.blockpage;

public enum AppControlSetting implements KeyedSetting {

    SETTINGS_VERSION(0),
    APPLICATION_CONTROL_ENABLED(1),
    TIME_LIMITS_ENABLED(2),
    FORCE_REFRESH_APPS(3),
    AD_HOC_TIME(4),
    MALFUNCTION_STATUS(5),
    BLOCK_NEW_APPS(6),
    HAS_APP_CONTROL_CONSENT(7),
    REMOTE_APP_CONTROL_ENABLED(8),
    ;

    private final int id;

    AppControlSetting(int id) {
        this.id = id;
    }

    @Override
    public final int getId() {
        return id;
    }
}
