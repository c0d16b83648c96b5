/*
 * Creates the app control manager the first time it is asked for and returns that same instance
 * afterwards.
 */
package app.blockpage;

/**
 * Hands out the shared services, each created on first use.
 */
public final class ServiceLocator {

    private static final ServiceLocator instance = new ServiceLocator();

    private AppControlManager appControl;

    private ServiceLocator() {
    }

    public static ServiceLocator getInstance() {
        return instance;
    }

    /**
     * Synchronized so that concurrent first calls still create only one manager.
     */
    public synchronized AppControlManager getAppControl() {
        if (appControl == null) {
            appControl = new AppControlManagerImpl(new AppControlSettings());
        }
        return appControl;
    }
}
