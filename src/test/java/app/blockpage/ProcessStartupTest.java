/*
 * Checks process-wide startup state. It covers the init provider hooking the process observer into
 * activity lifecycle events, the activity tracker following the resumed activity, the integrity
 * check running at most once per period, and the integrity dialog's buttons deciding when the next
 * period starts. The tests share static fields of ProcessObserver and IntegrityChecker, so each
 * test sets them itself before acting.
 */
package app.blockpage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.DialogInterface;
import android.os.Looper;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProcessStartupTest {

    @Test
    public void providerFollowsTheProcessLifecycle() throws Exception {
        // The observer is a singleton with started and resumed counters; zeroing them by
        // reflection keeps counts left by other tests out of this one.
        for (String count : new String[] {"startedCount", "resumedCount"}) {
            Field field = ProcessObserver.class.getDeclaredField(count);
            field.setAccessible(true);
            field.setInt(ProcessObserver.INSTANCE, 0);
        }
        Robolectric.setupContentProvider(AppInitProvider.class);
        Lifecycle lifecycle = ProcessObserver.INSTANCE.lifecycle;
        assertEquals(Lifecycle.LifecycleEvent.ON_CREATE, lifecycle.getLastEvent());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(Lifecycle.LifecycleEvent.ON_RESUME, lifecycle.getLastEvent());
        assertEquals(Activity.class.getName(), ActivityTracker.resumedActivity);
        controller.pause();
        assertEquals(Lifecycle.LifecycleEvent.ON_PAUSE, lifecycle.getLastEvent());
        assertNull(ActivityTracker.resumedActivity);
        controller.stop();
        assertEquals(Lifecycle.LifecycleEvent.ON_STOP, lifecycle.getLastEvent());
    }

    @Test
    public void integrityCheckRunsOncePerPeriod() {
        Application app = RuntimeEnvironment.getApplication();
        // A check stamped just now lies inside the period, so this call returns without running
        // the check.
        IntegrityChecker.lastCheckTime = System.currentTimeMillis();
        IntegrityChecker.checkIntegrity(app, null);
        // Past the period the check runs and needs its hidden strings, which this part lacks.
        IntegrityChecker.lastCheckTime = 0;
        // Past the period the call throws, yet lastCheckTime is still set afterwards, so the time
        // is stamped before the check's work runs.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> IntegrityChecker.checkIntegrity(app, null));
        assertTrue(IntegrityChecker.lastCheckTime > 0);
    }

    @Test
    public void dialogCancelRestartsThePeriod() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        IntegrityChecker.lastCheckTime = 0;
        com.telteno.ms.ui.AppDialog.showDialog(114, null, null, () -> activity, new IntegrityDialogListener());
        // The positive button leaves lastCheckTime at zero, so the next check is due at once; the
        // negative button below stamps the current time and so starts a new period.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, IntegrityChecker.lastCheckTime);
        com.telteno.ms.ui.AppDialog.showDialog(114, null, null, () -> activity, new IntegrityDialogListener());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(System.currentTimeMillis() - IntegrityChecker.lastCheckTime < 60_000);
    }
}
