/*
 * Applies merged remote configuration values to the app-control manager. handleValues first builds
 * seven day schedules from the time section, setting quotas and then curfew ranges. If that
 * succeeds, it sets the enabled flag and stores each schedule. With app-control consent, it turns
 * the applications section into per-package policies plus a default policy; without consent, it
 * turns remote control off and allows everything with time limits. applyPolicies writes the policy
 * map, the default policy and the BLOCK_NEW_APPS and REMOTE_APP_CONTROL_ENABLED flags together.
 */
package app.blockpage;

import app.blockpage.AppControlManager.AccessPolicy;
import app.blockpage.Schedules.DaySchedule;

import com.telteno.ms.cosmos.CosmosMergedValues;
import com.telteno.ms.cosmos.ICosmosValuesHandler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class AppControlValuesHandler implements ICosmosValuesHandler {

    private final String tag = "AppCtrlCosmosValuesHandler";

    @Override // com.telteno.ms.cosmos.ICosmosValuesHandler
    public final boolean handleValues(CosmosMergedValues cosmosMergedValues) {
        Map<String, DaySchedule> dailySchedule = buildDailySchedule(cosmosMergedValues.common.time);
        boolean hasConsent = ServiceLocator.getInstance().getAppControl().getFlag(AppControlSetting.HAS_APP_CONTROL_CONSENT);
        // A null map means a ScheduleException was thrown while building, so nothing is changed
        // and false is returned.
        if (dailySchedule != null) {
            boolean enabled = cosmosMergedValues.common.time.enabled;
            AppControlManager appControl = ServiceLocator.getInstance().getAppControl();
            appControl.setEnabled(enabled);
            for (Map.Entry<String, DaySchedule> entry : dailySchedule.entrySet()) {
                // addSchedule replaces the day's schedule, so every run keeps seven.
                appControl.addSchedule(entry.getValue());
            }
            if (hasConsent) {
                Map<String, AccessPolicy> appPolicies = buildAppPolicies(cosmosMergedValues.common.applications);
                // Returning false here leaves the schedules and enabled flag set above in place,
                // but it changes no policies or flags.
                if (appPolicies == null) {
                    return false;
                }
                boolean allowUnknown = cosmosMergedValues.common.applications.control.allow_unknown;
                // allow_unknown picks both the default policy and the new-app flag. For example,
                // true gives AllowWithTimeLimits and clears BLOCK_NEW_APPS, while false gives
                // BlockAlways and sets it.
                return applyPolicies(cosmosMergedValues.common.applications.control.enabled, appPolicies, allowUnknown ? AccessPolicy.AllowWithTimeLimits : AccessPolicy.BlockAlways, allowUnknown);
            }
            // Without consent: an empty map, AllowWithTimeLimits for every app, new apps allowed,
            // and remote control off.
            return applyPolicies(false, new HashMap(), AccessPolicy.AllowWithTimeLimits, true);
        }
        return false;
    }

    /**
     * Days are keyed by lowercase English name, and the same keys are used to look up the quota
     * and curfew days.
     */
    private static Map<String, DaySchedule> buildDailySchedule(CosmosMergedValues.Common.Time time) {
        try {
            Map<String, DaySchedule> dailySchedule = new HashMap<>(7);

            dailySchedule.put("sunday", new DaySchedule(Calendar.SUNDAY));
            dailySchedule.put("monday", new DaySchedule(Calendar.MONDAY));
            dailySchedule.put("tuesday", new DaySchedule(Calendar.TUESDAY));
            dailySchedule.put("wednesday", new DaySchedule(Calendar.WEDNESDAY));
            dailySchedule.put("thursday", new DaySchedule(Calendar.THURSDAY));
            dailySchedule.put("friday", new DaySchedule(Calendar.FRIDAY));
            dailySchedule.put("saturday", new DaySchedule(Calendar.SATURDAY));

            if (time.quota.enabled) {
                for (Map.Entry<String, DaySchedule> entry : dailySchedule.entrySet()) {
                    CosmosMergedValues.Common.Time.Quota.QuotaDay day = time.quota.getDay(entry.getKey());
                    // Missing or disabled quota days keep the DaySchedule as constructed.
                    if (day != null && day.enabled) {
                        DaySchedule sched = entry.getValue();
                        // Scaled by 1000; for example, a remote duration of 3600 is stored as
                        // 3600000.
                        sched.setDuration(day.duration * 1000);
                        sched.enabled = day.enabled;
                    }
                }
            }

            if (time.curfew.enabled) {
                for (Map.Entry<String, DaySchedule> entry : dailySchedule.entrySet()) {
                    CosmosMergedValues.Common.Time.Curfew.CurfewDay day = time.curfew.getDay(entry.getKey());
                    // A curfew day with an empty range list still gets setRanges with an empty
                    // list, while a missing day is left alone.
                    if (day != null) {
                        ArrayList<TimeRange> timeRanges = new ArrayList<>();
                        for (CosmosMergedValues.Common.Time.Curfew.CurfewDay.Range range : day.ranges) {
                            timeRanges.add(new TimeRange(range.from, range.until));
                        }
                        entry.getValue().setRanges(timeRanges);
                    }
                }
            }
            return dailySchedule;
        } catch (ScheduleException e) {
            return null;
        }
    }

    /**
     * Maps each configured app to a policy, or returns null if reading the applications section
     * throws.
     */
    private static Map<String, AccessPolicy> buildAppPolicies(CosmosMergedValues.Common.Applications applications) {
        Map<String, AccessPolicy> appPolicyMap = new HashMap<>();
        try {
            for (Map.Entry<String, CosmosMergedValues.Common.Applications.Control.ControlApp> entry : applications.control.map.entrySet()) {
                AccessPolicy policy = AccessPolicy.AllowWithTimeLimits;
                CosmosMergedValues.Common.Applications.Control.ControlApp app = entry.getValue();
                // Apps that are not allowed are blocked only when control is enabled; otherwise
                // they stay AllowWithTimeLimits. Allowed apps that are not time-limited get
                // AllowAlways.
                if (!app.allowed) {
                    if (applications.control.enabled) {
                        policy = AccessPolicy.BlockAlways;
                    }
                } else if (!app.time_limited) {
                    policy = AccessPolicy.AllowAlways;
                }
                // Keyed by app.packageId rather than the entry key, so if two entries share a
                // packageId, the later one in iteration order wins.
                appPolicyMap.put(app.packageId, policy);
            }
            return appPolicyMap;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Always returns true; the return value only lets handleValues pass the result straight
     * through.
     */
    private static boolean applyPolicies(boolean remoteEnabled, Map<String, AccessPolicy> map, AccessPolicy policy, boolean allowNewApps) {
        AppControlManager appControl = ServiceLocator.getInstance().getAppControl();
        appControl.setPolicies(map, policy);
        appControl.setFlag(AppControlSetting.BLOCK_NEW_APPS, !allowNewApps);
        appControl.setFlag(AppControlSetting.REMOTE_APP_CONTROL_ENABLED, remoteEnabled);
        return true;
    }
}
