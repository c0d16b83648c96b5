/*
 * Declares the contract for per-app access control. It covers the tracked packages and their
 * last-use dates, a policy for each package, day schedules, a usage quota and ad hoc time, and
 * change listeners. Settings are keyed by AppControlSetting and are loaded and saved through
 * SettingsReader. AccessPolicy ties each policy to an integer code and turns unknown codes back
 * into BasedOnCategory.
 */
package app.blockpage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AppControlManager {

    /**
     * Codes run from -1 for BasedOnCategory up to 2 for AllowWithTimeLimits, and each code is
     * distinct, so the lookup table holds one entry per policy.
     */
    public static enum AccessPolicy {
        BasedOnCategory(-1),
        BlockAlways(0),
        AllowAlways(1),
        AllowWithTimeLimits(2);

        /**
         * The static block below fills this table once, after every constant exists, so fromValue
         * needs no scan of values().
         */
        private static final SparseArray<AccessPolicy> BY_VALUE = new SparseArray<AccessPolicy>();

        static {
            for (AccessPolicy each : values()) {
                BY_VALUE.put(each.value, each);
            }
        }

        final int value;

        private AccessPolicy(int value) {
            this.value = value;
        }

        /**
         * Maps a code back to its policy. For example, fromValue(1) gives AllowAlways, while an
         * unlisted code such as 7 finds no entry and falls back to BasedOnCategory, so the result
         * is never null.
         */
        public static AccessPolicy fromValue(int value) {
            AccessPolicy mode = BY_VALUE.get(value);
            return mode == null ? BasedOnCategory : mode;
        }
    }

    int getVersion();

    boolean isInitialized();
    void reset();
    ArrayList<String> getPackageNames();
    void setLastUsed(String packageName, Date date);
    int getCurrentQuota(Calendar now);
    Date getLastUsed(String packageName);

    List<PackageInfo> getPackages();

    /** Add a single package */
    void addPackage(String packageName);
    void removePackage(String packageName);
    boolean hasPackage(String packageName);
    int getPackageCount();
    void clearState();

    boolean isEnabled();

    boolean isBlockNewApps();

    void setEnabled(boolean enabled);

    /**
     * AppControlValuesHandler in this package records remote control through the
     * REMOTE_APP_CONTROL_ENABLED flag rather than this method.
     */
    void setRemoteEnabled(boolean enabled);

    AccessPolicy getPolicy(String packageName, String activityName);

    boolean refreshPackages(Context context);

    void setAdHocTime(int seconds);

    int getAdHocTime();

    int getRemainingTime(Calendar now);

    /** Appends a single schedule, or replaces the one for the same day */
    void addSchedule(Schedules.DaySchedule schedule);

    /**
     * Returns a list of schedules.
     */
    List<String> getSchedules();

    /**
     * Returns schedule entry
     */
    Schedules.DaySchedule getSchedule(int position);

    boolean isWithinSchedule(Calendar now);

    void setAppPolicy(String packageName, int policy);
    void setAppPolicy(String packageName, AccessPolicy accessPolicy);
    int getAppPolicy(String packageName);

    void setPolicies(Map<String, AccessPolicy> policies, AccessPolicy defaultPolicy);

    int getAccessPolicyValue(AccessPolicy policy);

    boolean setTimeLimitsEnabled(boolean enabled);

    boolean isTimeLimitActive();

    Set<String> getAllowedPackages();

    Set<String> getBlockedPackages();

    void addListener(BooleanCallback listener);
    void removeListener(BooleanCallback listener);

    void setSettings(Map<AppControlSetting, Object> settings);

    int getIntSetting(AppControlSetting setting);

    void setFlag(AppControlSetting flagName, boolean value); // NOPMD - bool flag as param

    void setIntSetting(AppControlSetting setting, int value);

    boolean getFlag(AppControlSetting flagName);

    void setForceRefresh(boolean forceRefresh); // NOPMD - bool flag as param

    boolean loadSettings(SettingsReader reader);
    boolean saveSettings(SettingsReader<AppControlSetting> writer);

}
