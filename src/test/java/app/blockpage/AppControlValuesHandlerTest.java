/*
 * Checks that AppControlValuesHandler turns merged settings into the state of the shared
 * app-control manager: the daily quota, the curfew schedule, the access policy for each package,
 * new-app blocking and the remote-control flag. Each test builds settings with one Monday quota,
 * one Monday curfew range and three apps, passes them to handleValues, then reads the result back
 * from the manager. The outcome depends on the consent flag and on whether control is enabled.
 * Because the manager is shared, setUp resets it before every test.
 */
package app.blockpage;


import static org.junit.Assert.*;
import app.blockpage.AppControlManager.AccessPolicy;
import com.telteno.ms.cosmos.CosmosMergedValues;
import com.telteno.ms.cosmos.CosmosMergedValues.Common.Applications.Control.ControlApp;
import com.telteno.ms.cosmos.CosmosMergedValues.Common.Time;
import java.util.Calendar;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppControlValuesHandlerTest {

    /**
     * The manager comes from the service locator rather than being built per test, so only the
     * reset in setUp keeps one test's flags and schedules out of the next.
     */
    private final AppControlManager manager = ServiceLocator.getInstance().getAppControl();

    @Before
    public void setUp() {
        manager.reset();
    }

    /**
     * The curfew bounds are minutes from midnight: 22 * 60 to 24 * 60, which is 1320 to 1440,
     * covers 22:00 until midnight.
     */
    private static CosmosMergedValues values(int curfewFrom, int curfewUntil) {
        CosmosMergedValues values = new CosmosMergedValues();
        Time time = values.common.time;
        time.enabled = true;
        time.quota.enabled = true;
        Time.Quota.QuotaDay quota = new Time.Quota.QuotaDay();
        quota.enabled = true;
        // The duration is in seconds; the first test expects getCurrentQuota to return 3,600,000,
        // so the handler turns 3600 s into milliseconds.
        quota.duration = 3600;
        time.quota.days.put("monday", quota);
        time.curfew.enabled = true;
        Time.Curfew.CurfewDay curfew = new Time.Curfew.CurfewDay();
        Time.Curfew.CurfewDay.Range range = new Time.Curfew.CurfewDay.Range();
        range.from = curfewFrom;
        range.until = curfewUntil;
        curfew.ranges.add(range);
        time.curfew.days.put("monday", curfew);
        values.common.applications.control.enabled = true;
        // Three apps, one per policy: a is allowed and not limited, b is not allowed, and c is
        // allowed and time-limited.
        app(values, "a", "com.a", true, false);
        app(values, "b", "com.b", false, false);
        app(values, "c", "com.c", true, true);
        return values;
    }

    private static void app(CosmosMergedValues values, String key, String id, boolean allowed, boolean limited) {
        ControlApp app = new ControlApp();
        app.packageId = id;
        app.allowed = allowed;
        app.time_limited = limited;
        values.common.applications.control.map.put(key, app);
    }

    /**
     * clear() zeroes every field, so only the hour changes between calls and the same fixed Monday
     * is always used.
     */
    private static Calendar monday(int hour) {
        Calendar now = Calendar.getInstance();
        now.clear();
        now.set(2024, Calendar.JANUARY, 1, hour, 0);
        return now;
    }

    @Test
    public void appliesScheduleAndPoliciesWithConsent() {
        manager.setFlag(AppControlSetting.HAS_APP_CONTROL_CONSENT, true);
        // With consent set, a valid range and control enabled, the handler applies everything and
        // returns true.
        assertTrue(new AppControlValuesHandler().handleValues(values(22 * 60, 24 * 60)));
        assertTrue(manager.isEnabled());
        assertEquals(3600000, manager.getCurrentQuota(monday(10)));
        // 23:00 falls inside the 22:00 to midnight range and 21:00 falls outside it.
        assertTrue(manager.isWithinSchedule(monday(23)));
        assertFalse(manager.isWithinSchedule(monday(21)));
        assertEquals(AccessPolicy.AllowAlways, manager.getPolicy("com.a", null));
        assertEquals(AccessPolicy.BlockAlways, manager.getPolicy("com.b", null));
        assertEquals(AccessPolicy.AllowWithTimeLimits, manager.getPolicy("com.c", null));
        // allow_unknown is left at its default here, and an unlisted package is blocked; the
        // new-app blocking check below agrees.
        assertEquals(AccessPolicy.BlockAlways, manager.getPolicy("com.unknown", null));
        assertTrue(manager.isBlockNewApps());
        assertTrue(manager.getFlag(AppControlSetting.REMOTE_APP_CONTROL_ENABLED));
    }

    @Test
    public void withoutConsentOrControlAppsAreNotBlocked() {
        // No consent flag is set after the reset, so the handler still returns true but gives
        // allowed app a only AllowWithTimeLimits, and it turns off new-app blocking and the remote
        // flag.
        CosmosMergedValues values = values(0, 60);
        values.common.applications.control.allow_unknown = true;
        assertTrue(new AppControlValuesHandler().handleValues(values));
        assertEquals(AccessPolicy.AllowWithTimeLimits, manager.getPolicy("com.a", null));
        assertFalse(manager.isBlockNewApps());
        assertFalse(manager.getFlag(AppControlSetting.REMOTE_APP_CONTROL_ENABLED));

        // With consent but control disabled, the blocked app b drops to AllowWithTimeLimits,
        // allowed app a stays AllowAlways, and a schedule is stored for all seven days even though
        // only Monday was configured.
        manager.setFlag(AppControlSetting.HAS_APP_CONTROL_CONSENT, true);
        values.common.applications.control.enabled = false;
        assertTrue(new AppControlValuesHandler().handleValues(values));
        assertEquals(AccessPolicy.AllowWithTimeLimits, manager.getPolicy("com.b", null));
        assertEquals(AccessPolicy.AllowAlways, manager.getPolicy("com.a", null));
        assertFalse(manager.isBlockNewApps());
        assertEquals(7, manager.getSchedules().size());
    }

    @Test
    public void invalidRangeOrDurationAppliesNothing() {
        // A range whose start (60) is after its end (30) is rejected, and handleValues returns
        // false.
        assertFalse(new AppControlValuesHandler().handleValues(values(60, 30)));
        CosmosMergedValues values = values(0, 60);
        // A negative quota duration is rejected as well; after both refused calls the manager is
        // still disabled with no schedules, so nothing was half-applied.
        values.common.time.quota.getDay("monday").duration = -1;
        assertFalse(new AppControlValuesHandler().handleValues(values));
        assertFalse(manager.isEnabled());
        assertTrue(manager.getSchedules().isEmpty());
    }
}
