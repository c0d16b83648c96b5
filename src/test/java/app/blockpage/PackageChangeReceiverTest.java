/*
 * Drives package added and removed broadcasts through the app's receiver and the control service
 * it starts, then checks which packages the shared app-control manager keeps. For each broadcast
 * the test delivers it, drains the main looper, and then runs by hand any service start the
 * receiver queued, because Robolectric only records service starts.
 */
package app.blockpage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import app.blockpage.AppControlManager.AccessPolicy;
import com.telteno.applicationcontrol.ApplicationControlService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageChangeReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(String action, String packageName, boolean replacing) {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        intent.putExtra(Intent.EXTRA_REPLACING, replacing);
        app.sendBroadcast(intent);
        // Receivers run on the main looper, so idling it is what delivers the broadcast; without
        // it no service start would be recorded yet.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        if (started != null) {
            Robolectric.buildService(ApplicationControlService.class, started).create().startCommand(0, 1);
        }
    }

    @Test
    public void addedAndRemovedPackagesReachTheManager() {
        AppControlManager manager = ServiceLocator.getInstance().getAppControl();
        // Reset the singleton manager and drop earlier recorded starts, so state left by other
        // tests can neither satisfy nor spoil the checks below.
        manager.reset();
        shadowOf(app).clearStartedServices();
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game", false);
        assertTrue(manager.hasPackage("com.example.game"));
        assertEquals(AccessPolicy.BlockAlways, manager.getPolicy("com.example.game", null));

        // A removal marked as replacing is an update, so the package must stay; only the plain
        // removal below drops it.
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.game", true);
        assertTrue(manager.hasPackage("com.example.game"));
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.game", false);
        assertFalse(manager.hasPackage("com.example.game"));

        // The app's own package is ignored: no service is started and it is not added.
        broadcast(Intent.ACTION_PACKAGE_ADDED, app.getPackageName(), false);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(manager.hasPackage(app.getPackageName()));
    }
}
