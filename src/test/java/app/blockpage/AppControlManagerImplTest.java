/*
 * Robolectric tests of the app-control manager that ServiceLocator shares. They cover how the
 * enabled state reaches listeners and AppControlStateService, remaining time from curfew ranges,
 * quota and ad hoc time, policies for new and removed packages, package refresh, and settings
 * backup. The manager is reset before each test. Tests that check the state service clear earlier
 * started services, take the next started intent and run the service by hand.
 */
package app.blockpage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import app.blockpage.AppControlManager.AccessPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppControlManagerImplTest {

    /**
     * One shared instance for all tests, so state left by one test is only removed by the reset in
     * setUp.
     */
    private final AppControlManager manager = ServiceLocator.getInstance().getAppControl();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        manager.reset();
    }

    private static Calendar monday(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        // clear zeroes seconds and milliseconds, so the times are exact minutes; 2024-01-01 falls
        // on a Monday.
        now.clear();
        now.set(2024, Calendar.JANUARY, 1, hour, minute);
        return now;
    }

    @Test
    public void enabledChangeReachesListenersAndStateService() {
        List<Boolean> told = new ArrayList<>();
        // The repeated setEnabled(true) adds nothing, and the setEnabled(false) after removal is
        // not heard, so told ends as [true].
        BooleanCallback listener = told::add;
        manager.addListener(listener);
        // Clearing first makes the next started service the one that setEnabled started.
        shadowOf(app).clearStartedServices();
        manager.setEnabled(true);
        manager.setEnabled(true);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(AppControlStateService.class, started).create().startCommand(0, 1);
        assertTrue(AppControlStateService.isEnabled());
        manager.removeListener(listener);
        manager.setEnabled(false);
        assertEquals(Collections.singletonList(true), told);
    }

    @Test
    public void newManagerTellsStateServiceTheStoredState() {
        // Both stored values are tried, so a service that always reported one value would fail.
        for (boolean stored : new boolean[] {false, true}) {
            new AppControlSettings().put(AppControlSetting.APPLICATION_CONTROL_ENABLED, stored);
            shadowOf(app).clearStartedServices();
            // Only the constructor runs; starting the state service with the stored value is its
            // side effect.
            new AppControlManagerImpl(new AppControlSettings());
            Robolectric.buildService(AppControlStateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            assertEquals(stored, AppControlStateService.isEnabled());
        }
    }

    @Test
    public void remainingTimeFollowsCurfewQuotaAndAdHocTime() throws ScheduleException {
        // This first Monday schedule has no ranges; after the second is added, the asserts expect
        // the 12:00–13:00 range to apply.
        Schedules.DaySchedule old = new Schedules.DaySchedule(Calendar.MONDAY);
        manager.addSchedule(old);
        Schedules.DaySchedule day = new Schedules.DaySchedule(Calendar.MONDAY);
        day.setRanges(Arrays.asList(new TimeRange(12 * 60, 13 * 60)));
        manager.addSchedule(day);
        // -1 means no quota applies while the day's quota is not enabled.
        assertEquals(-1, manager.getCurrentQuota(monday(10, 0)));
        // At 10:00 the curfew is 2 hours away: 2 × 3,600,000 ms. At 13:00 the range has ended,
        // leaving 11 hours to midnight. At 12:59 the time is inside the range, so the result is 0.
        assertEquals(2 * 3600000, manager.getRemainingTime(monday(10, 0)));
        assertEquals(11 * 3600000, manager.getRemainingTime(monday(13, 0)));
        assertEquals(0, manager.getRemainingTime(monday(12, 59)));

        // The schedule is changed after it was added and the asserts expect the change, so the
        // manager reads the object it was given. The duration is 1,800,000 ms, which is 30
        // minutes.
        day.setDuration(1800000);
        day.enabled = true;
        // 60 ad hoc units show up as 60,000 ms in the results, one minute, added on top.
        manager.setAdHocTime(60);
        assertEquals(1800000 + 60000, manager.getRemainingTime(monday(10, 0)));
        // At 11:45 the curfew is 15 minutes away, shorter than the 30-minute quota, so 15 plus 1
        // minutes remain. At 12:00, inside the curfew, only the ad hoc minute is left.
        assertEquals(15 * 60000 + 60000, manager.getRemainingTime(monday(11, 45)));
        assertEquals(60000, manager.getRemainingTime(monday(12, 0)));
    }

    @Test
    public void newPackagesFollowBlockNewAppsAndDefaultPolicy() {
        manager.setPolicies(new HashMap<String, AccessPolicy>(), AccessPolicy.AllowWithTimeLimits);
        // The reset leaves BLOCK_NEW_APPS on, so the new package is blocked rather than given the
        // default policy.
        manager.addPackage("com.new");
        assertEquals(AccessPolicy.BlockAlways, manager.getPolicy("com.new", null));
        manager.setFlag(AppControlSetting.BLOCK_NEW_APPS, false);
        manager.addPackage("com.other");
        manager.setAppPolicy("com.mine", AccessPolicy.AllowAlways);
        assertEquals(AccessPolicy.AllowWithTimeLimits, manager.getPolicy("com.other", null));
        // A package on AllowWithTimeLimits is in neither the blocked nor the allowed set.
        assertEquals(Collections.singleton("com.new"), manager.getBlockedPackages());
        assertEquals(Collections.singleton("com.mine"), manager.getAllowedPackages());

        // Removing a package drops its stored block, so adding it again with the flag off gives
        // the default policy.
        manager.removePackage("com.new");
        manager.addPackage("com.new");
        assertEquals(AccessPolicy.AllowWithTimeLimits, manager.getPolicy("com.new", null));
    }

    @Test
    public void refreshReadsInstalledPackagesOnlyWhenEmptyOrForced() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.installed";
        shadowOf(app.getPackageManager()).installPackage(info);
        // The package list is empty after the reset, so the refresh reads the installed packages;
        // the app's own package is left out.
        assertTrue(manager.refreshPackages(app));
        assertTrue(manager.hasPackage("com.installed"));
        assertFalse(manager.hasPackage(app.getPackageName()));

        shadowOf(app.getPackageManager()).removePackage("com.installed");
        // With packages already known and no force flag, the refresh reads nothing, so the
        // uninstalled package stays.
        assertFalse(manager.refreshPackages(app));
        manager.setForceRefresh(true);
        // The forced refresh re-reads the installed packages and clears FORCE_REFRESH_APPS
        // afterwards.
        assertTrue(manager.refreshPackages(app));
        assertFalse(manager.hasPackage("com.installed"));
        assertFalse(manager.getFlag(AppControlSetting.FORCE_REFRESH_APPS));
    }

    @Test
    public void settingsSaveAndLoadThroughAnotherStore() {
        // An empty defaults map makes the backup store hold only what saveSettings writes.
        SettingsStore<AppControlSetting> backup = new SettingsStore<>(app, "backup", new HashMap<AppControlSetting, Object>());
        manager.setAdHocTime(90);
        manager.setEnabled(true);
        assertTrue(manager.saveSettings(backup));
        manager.reset();
        assertEquals(0, manager.getAdHocTime());
        assertTrue(manager.loadSettings(backup));
        assertEquals(90, manager.getAdHocTime());
        assertTrue(manager.isEnabled());

        // A string where a number is stored makes the load fail, and the ad hoc time stays at 90.
        backup.put(AppControlSetting.AD_HOC_TIME, "soon");
        assertFalse(manager.loadSettings(backup));
        assertEquals(90, manager.getAdHocTime());
    }
}
