package app.blockpage;

import com.telteno.licence.LicenceServer;
import com.telteno.ms.settings.ApplicationSettings;

/**
 * The licence of this installation as the licence server last answered it. The server is asked on
 * first use and again on each refresh; a refused request leaves the installation not activated.
 */
public final class ActivationState {

    private static final ActivationState INSTANCE = new ActivationState();
    private static boolean asked;
    private static LicenceServer.Licence licence;

    private ActivationState() {
    }

    public static ActivationState getInstance() {
        return INSTANCE;
    }

    public static synchronized void refresh() {
        licence = LicenceServer.requestLicence(ApplicationSettings.getInstance().getString(ApplicationSettings.Key.SAFE_ACTIVATION_CODE));
        asked = true;
    }

    static synchronized LicenceServer.Licence getLicence() {
        if (!asked) {
            refresh();
        }
        return licence;
    }

    public static boolean isActivated() {
        return getLicence() != null;
    }
}
