package app.blockpage;

import com.telteno.ms.tracking.local.LocalStatsManager;

/**
 * The app's access point to the local statistics.
 */
public final class StatsRegistry {

    private static StatsRegistry instance;

    private final LocalStatsManager statsManager = new LocalStatsManager();

    private StatsRegistry() {
    }

    public static synchronized void ensureInitialized() {
        if (instance == null) {
            instance = new StatsRegistry();
        }
    }

    public static synchronized StatsRegistry getInstance() {
        return instance;
    }

    /**
     * Delivers the last 30 days of results to the callback.
     */
    public void registerCallback(LocalStatsManager.ICallBack callback) {
        statsManager.load(callback);
    }
}
