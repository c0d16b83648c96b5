/*
 * Holds the per-device application control state and answers policy and time-limit questions from
 * it. Boolean and int settings go through the SettingsEditor, and every write ends in setSettings.
 * setSettings compares the enabled flag before and after, and it restarts AppControlStateService
 * and notifies listeners only when the flag changed. Package names, last-used dates, per-package
 * policies and day schedules live in memory under the object's lock, and clearState and reset drop
 * them. Quota and remaining time are worked out in milliseconds of the day from the schedule that
 * matches the current day.
 */
package app.blockpage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.telteno.ms.engine.MobileSecurityApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Application control of this device. Flags and int settings live in AppControlSettings; packages,
 * last-used dates, policies and schedules live in memory. A package without a policy of its own gets
 * the default policy of the last setPolicies.
 */
final class AppControlManagerImpl implements AppControlManager {

    /** The settings that hold ints; all others hold booleans. */
    private static final Set<AppControlSetting> INT_SETTINGS = EnumSet.of(AppControlSetting.SETTINGS_VERSION, AppControlSetting.AD_HOC_TIME);

    /**
     * The persistent store of the flags and ints; every read goes to it, and nothing is cached
     * here.
     */
    private final SettingsEditor<AppControlSetting> settings;
    /**
     * Insertion-ordered, so getPackageNames lists packages in the order they were first seen.
     */
    private final Set<String> packages = new LinkedHashSet<>();
    private final Map<String, Date> lastUsed = new HashMap<>();
    /**
     * Holds policy values as ints (AccessPolicy.value); a package with no key follows
     * defaultPolicy.
     */
    private final Map<String, Integer> policies = new HashMap<>();
    /**
     * Holds at most one entry per day value, since addSchedule replaces an entry with the same
     * day.
     */
    private final List<Schedules.DaySchedule> schedules = new ArrayList<>();
    /**
     * Copy-on-write, so a listener may add or remove listeners while setSettings iterates over
     * them.
     */
    private final List<BooleanCallback> listeners = new CopyOnWriteArrayList<>();
    private AccessPolicy defaultPolicy = AccessPolicy.BasedOnCategory;
    /**
     * Set only after refreshPackages has read the installed packages; clearState sets it back to
     * false.
     */
    private boolean initialized;

    AppControlManagerImpl(final SettingsEditor<AppControlSetting> settings) {
        this.settings = settings;
        // Starts the state service with the stored enabled flag, so the service matches the
        // settings from construction on; later changes reach it through setSettings.
        AppControlStateService.start(MobileSecurityApplication.getContext(), isEnabled());
    }

    @Override
    public int getVersion() {
        return getIntSetting(AppControlSetting.SETTINGS_VERSION);
    }

    @Override
    public synchronized boolean isInitialized() {
        return initialized;
    }

    /** Forgets the state and puts every setting back to its default. */
    @Override
    public void reset() {
        // The in-memory state is cleared first; the settings write below may then notify listeners
        // if the enabled flag changes.
        clearState();
        final Map<AppControlSetting, Object> defaults = new HashMap<>();
        for (AppControlSetting setting : AppControlSetting.values()) {
            // A null value is handed to the editor for each setting; what is stored for null is up
            // to SettingsEditor.
            defaults.put(setting, null);
        }
        setSettings(defaults);
    }

    @Override
    public synchronized ArrayList<String> getPackageNames() {
        return new ArrayList<>(packages);
    }

    @Override
    public synchronized void setLastUsed(final String packageName, final Date date) {
        lastUsed.put(packageName, date);
    }

    /** Today's quota in milliseconds, or -1 when the day has none. */
    @Override
    public synchronized int getCurrentQuota(final Calendar now) {
        final Schedules.DaySchedule schedule = scheduleOf(now);
        // Gives -1 both when no schedule matches today and when the matching schedule has its
        // limit switched off.
        return schedule != null && schedule.enabled ? schedule.getDuration() : -1;
    }

    @Override
    public synchronized Date getLastUsed(final String packageName) {
        return lastUsed.get(packageName);
    }

    /** The known packages that are installed. */
    @Override
    public List<PackageInfo> getPackages() {
        final PackageManager pm = MobileSecurityApplication.getContext().getPackageManager();
        final List<PackageInfo> result = new ArrayList<>();
        // getPackageNames copies the set under the lock, so the loop queries the package manager
        // without holding it.
        for (String packageName : getPackageNames()) {
            // A package uninstalled since it was recorded throws NameNotFoundException and is
            // skipped, so the result can be shorter than getPackageNames.
            try {
                result.add(pm.getPackageInfo(packageName, 0));
            } catch (PackageManager.NameNotFoundException e) { // NOPMD - gone since it was added
            }
        }
        return result;
    }

    /** A package seen for the first time is blocked while new apps are blocked. */
    @Override
    public synchronized void addPackage(final String packageName) {
        // Because of short-circuiting, the flag and policy checks run only for a name not seen
        // before, and a policy set earlier is never overwritten.
        if (packages.add(packageName) && isBlockNewApps() && !policies.containsKey(packageName)) {
            policies.put(packageName, AccessPolicy.BlockAlways.value);
        }
    }

    @Override
    public synchronized void removePackage(final String packageName) {
        // The package is dropped from the set and both maps, so a reinstall starts with no old
        // date and no old policy.
        packages.remove(packageName);
        lastUsed.remove(packageName);
        policies.remove(packageName);
    }

    @Override
    public synchronized boolean hasPackage(final String packageName) {
        return packages.contains(packageName);
    }

    @Override
    public synchronized int getPackageCount() {
        return packages.size();
    }

    @Override
    public synchronized void clearState() {
        packages.clear();
        lastUsed.clear();
        policies.clear();
        schedules.clear();
        defaultPolicy = AccessPolicy.BasedOnCategory;
        initialized = false;
    }

    @Override
    public boolean isEnabled() {
        return getFlag(AppControlSetting.APPLICATION_CONTROL_ENABLED);
    }

    @Override
    public boolean isBlockNewApps() {
        return getFlag(AppControlSetting.BLOCK_NEW_APPS);
    }

    @Override
    public void setEnabled(final boolean enabled) {
        setFlag(AppControlSetting.APPLICATION_CONTROL_ENABLED, enabled);
    }

    @Override
    public void setRemoteEnabled(final boolean enabled) {
        setFlag(AppControlSetting.REMOTE_APP_CONTROL_ENABLED, enabled);
    }

    @Override
    public AccessPolicy getPolicy(final String packageName, final String activityName) {
        // activityName is not consulted; the policy is per package.
        return AccessPolicy.fromValue(getAppPolicy(packageName));
    }

    /**
     * Reads the installed packages, other than this app, when none are known yet or a refresh was
     * forced. Returns whether it read them.
     */
    @Override
    public boolean refreshPackages(final Context context) {
        // The count and the flag are read here, before the package manager is queried, and not
        // under the same lock as the update below.
        if (getPackageCount() > 0 && !getFlag(AppControlSetting.FORCE_REFRESH_APPS)) {
            return false;
        }
        // Queried outside the synchronized block, so the package manager call does not hold the
        // lock.
        final List<PackageInfo> installed = context.getPackageManager().getInstalledPackages(0);
        synchronized (this) {
            final Set<String> names = new HashSet<>();
            for (PackageInfo info : installed) {
                // This app's own package is never listed.
                if (!info.packageName.equals(context.getPackageName())) {
                    names.add(info.packageName);
                }
            }
            // retainAll followed by addAll keeps the order of the surviving names and appends new
            // ones at the end. Names added here do not pass through addPackage, so BLOCK_NEW_APPS
            // gives them no policy.
            packages.retainAll(names);
            packages.addAll(names);
            // Last-used dates of uninstalled packages are dropped; their policies stay in the map.
            lastUsed.keySet().retainAll(names);
            initialized = true;
        }
        // Clears the force flag, so the next call returns early again while packages are known.
        setForceRefresh(false);
        return true;
    }

    @Override
    public void setAdHocTime(final int seconds) {
        // Stored in seconds; getRemainingTime converts it to milliseconds.
        setIntSetting(AppControlSetting.AD_HOC_TIME, seconds);
    }

    @Override
    public int getAdHocTime() {
        return getIntSetting(AppControlSetting.AD_HOC_TIME);
    }

    /**
     * Milliseconds left now: none during a curfew, else until the next curfew or midnight, at most
     * today's quota; the ad hoc time is added to either.
     */
    @Override
    public synchronized int getRemainingTime(final Calendar now) {
        final Schedules.DaySchedule schedule = scheduleOf(now);
        int remaining = 0;
        if (schedule == null) {
            // With no schedule for today, the rest of the day counts. Example: at 14:30:00.000
            // msOfDay is 52,200,000, so remaining is MS_PER_DAY minus 52,200,000.
            remaining = Schedules.DaySchedule.MS_PER_DAY - msOfDay(now);
        } else if (schedule.rangeAt(msOfDay(now) / 60000) == null) {
            // rangeAt takes the minute of the day (52,200,000 / 60000 = 870 at 14:30). A null
            // range means no curfew now, so the time until the next curfew counts, capped by the
            // quota only when the day's limit is enabled. Inside a curfew, remaining stays 0.
            remaining = schedule.msUntilCurfew(msOfDay(now));
            if (schedule.enabled) {
                remaining = Math.min(remaining, schedule.getDuration());
            }
        }
        // The ad hoc seconds are added in every case, even during a curfew; 120 seconds adds
        // 120,000 ms.
        return remaining + getAdHocTime() * 1000;
    }

    @Override
    public synchronized void addSchedule(final Schedules.DaySchedule schedule) {
        for (int i = 0; i < schedules.size(); i++) {
            // A schedule with the same day replaces the stored one in place, so it keeps its
            // position for getSchedule.
            if (schedules.get(i).day == schedule.day) {
                schedules.set(i, schedule);
                return;
            }
        }
        schedules.add(schedule);
    }

    @Override
    public synchronized List<String> getSchedules() {
        final List<String> result = new ArrayList<>();
        for (Schedules.DaySchedule schedule : schedules) {
            result.add(schedule.toString());
        }
        return result;
    }

    @Override
    public synchronized Schedules.DaySchedule getSchedule(final int position) {
        // position follows insertion order; a position outside the list makes List.get throw
        // IndexOutOfBoundsException.
        return schedules.get(position);
    }

    /** Whether now lies in a curfew range of today's schedule. */
    @Override
    public synchronized boolean isWithinSchedule(final Calendar now) {
        final Schedules.DaySchedule schedule = scheduleOf(now);
        // Uses the same minute-of-day lookup as getRemainingTime, so the two agree on whether a
        // curfew is in force.
        return schedule != null && schedule.rangeAt(msOfDay(now) / 60000) != null;
    }

    @Override
    public synchronized void setAppPolicy(final String packageName, final int policy) {
        policies.put(packageName, policy);
    }

    @Override
    public void setAppPolicy(final String packageName, final AccessPolicy accessPolicy) {
        setAppPolicy(packageName, getAccessPolicyValue(accessPolicy));
    }

    @Override
    public synchronized int getAppPolicy(final String packageName) {
        final Integer policy = policies.get(packageName);
        // A package without its own entry falls back to defaultPolicy, which is BasedOnCategory
        // until setPolicies or clearState sets it.
        return policy != null ? policy : getAccessPolicyValue(defaultPolicy);
    }

    /** Replaces every policy with the given ones. */
    @Override
    public synchronized void setPolicies(final Map<String, AccessPolicy> policies, final AccessPolicy defaultPolicy) {
        // Clearing first means a package absent from the map loses any policy set earlier,
        // including one that addPackage set.
        this.policies.clear();
        for (Map.Entry<String, AccessPolicy> entry : policies.entrySet()) {
            // A null AccessPolicy value fails in getAccessPolicyValue with a NullPointerException.
            this.policies.put(entry.getKey(), getAccessPolicyValue(entry.getValue()));
        }
        this.defaultPolicy = defaultPolicy;
    }

    @Override
    public int getAccessPolicyValue(final AccessPolicy policy) {
        return policy.value;
    }

    /** Returns whether the setting changed. */
    @Override
    public boolean setTimeLimitsEnabled(final boolean enabled) {
        // Read before the write, so the return value reports whether this call changed the flag.
        final boolean changed = getFlag(AppControlSetting.TIME_LIMITS_ENABLED) != enabled;
        setFlag(AppControlSetting.TIME_LIMITS_ENABLED, enabled);
        return changed;
    }

    @Override
    public boolean isTimeLimitActive() {
        // Time limits count only while application control itself is enabled.
        return isEnabled() && getFlag(AppControlSetting.TIME_LIMITS_ENABLED);
    }

    @Override
    public Set<String> getAllowedPackages() {
        return packagesWith(AccessPolicy.AllowAlways);
    }

    @Override
    public Set<String> getBlockedPackages() {
        return packagesWith(AccessPolicy.BlockAlways);
    }

    @Override
    public void addListener(final BooleanCallback listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(final BooleanCallback listener) {
        listeners.remove(listener);
    }

    /**
     * Stores each setting. When the enabled state changes, the listeners and AppControlStateService
     * are told.
     */
    @Override
    public void setSettings(final Map<AppControlSetting, Object> values) {
        // Not synchronized. The enabled state is sampled before and after the writes, and only a
        // change restarts the service and runs the callbacks on the caller's thread.
        final boolean wasEnabled = isEnabled();
        for (Map.Entry<AppControlSetting, Object> entry : values.entrySet()) {
            settings.put(entry.getKey(), entry.getValue());
        }
        final boolean enabled = isEnabled();
        if (enabled != wasEnabled) {
            AppControlStateService.start(MobileSecurityApplication.getContext(), enabled);
            for (BooleanCallback listener : listeners) {
                listener.onResult(enabled);
            }
        }
    }

    @Override
    public int getIntSetting(final AppControlSetting setting) {
        return settings.getInt(setting);
    }

    @Override
    public void setFlag(final AppControlSetting flagName, final boolean value) {
        // A single-entry write still goes through setSettings, so a change of the enabled flag is
        // reported.
        setSettings(Collections.<AppControlSetting, Object>singletonMap(flagName, value));
    }

    @Override
    public void setIntSetting(final AppControlSetting setting, final int value) {
        setSettings(Collections.<AppControlSetting, Object>singletonMap(setting, value));
    }

    @Override
    public boolean getFlag(final AppControlSetting flagName) {
        return settings.getBoolean(flagName);
    }

    @Override
    public void setForceRefresh(final boolean forceRefresh) {
        setFlag(AppControlSetting.FORCE_REFRESH_APPS, forceRefresh);
    }

    /** Takes every setting from the reader; false when one cannot be read. */
    @Override
    public boolean loadSettings(final SettingsReader reader) {
        // Every value is read into this map first, so a reader failure stores none of them.
        final Map<AppControlSetting, Object> values = new HashMap<>();
        try {
            for (AppControlSetting setting : AppControlSetting.values()) {
                // The two settings in INT_SETTINGS are read as ints and all the others as
                // booleans.
                values.put(setting, INT_SETTINGS.contains(setting) ? (Object) reader.getInt(setting) : reader.getBoolean(setting));
            }
        } catch (RuntimeException e) {
            // Any RuntimeException from the reader aborts the whole load.
            return false;
        }
        setSettings(values);
        return true;
    }

    /** Writes every setting to the writer; false when it cannot be written to. */
    @Override
    public boolean saveSettings(final SettingsReader<AppControlSetting> writer) {
        // Only an editor can be written to; a plain reader gets false and nothing is written.
        if (!(writer instanceof SettingsEditor)) {
            return false;
        }
        for (AppControlSetting setting : AppControlSetting.values()) {
            ((SettingsEditor<AppControlSetting>) writer).put(setting, INT_SETTINGS.contains(setting) ? (Object) getIntSetting(setting) : getFlag(setting));
        }
        return true;
    }

    /** The last schedule added for the day of now, or null. */
    private Schedules.DaySchedule scheduleOf(final Calendar now) {
        // Scanning from the end returns the most recently appended schedule that matches the day.
        for (int i = schedules.size() - 1; i >= 0; i--) {
            if (schedules.get(i).isDay(now)) {
                return schedules.get(i);
            }
        }
        return null;
    }

    private static int msOfDay(final Calendar now) {
        // Example: 14:30:05.250 gives ((14*60+30)*60+5)*1000+250 = 52,205,250.
        return ((now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE)) * 60 + now.get(Calendar.SECOND)) * 1000 + now.get(Calendar.MILLISECOND);
    }

    private synchronized Set<String> packagesWith(final AccessPolicy policy) {
        final Set<String> result = new HashSet<>();
        // Takes the union of known packages and packages that only have a policy, so a policy for
        // a name not in packages still counts.
        final Set<String> names = new HashSet<>(packages);
        names.addAll(policies.keySet());
        for (String packageName : names) {
            // The comparison goes through getAppPolicy, so with defaultPolicy BlockAlways every
            // known package without its own policy is listed as blocked.
            if (getAppPolicy(packageName) == policy.value) {
                result.add(packageName);
            }
        }
        return result;
    }
}
