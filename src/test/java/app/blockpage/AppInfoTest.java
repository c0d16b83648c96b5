/*
 * Checks that AppInfo describes an installed package: its name, its label, its installer reported
 * as app_store, a PNG data URI for its icon, and a normalized display key. Packages are installed
 * into Robolectric's shadow package manager so that real package-manager calls can find them.
 */
package app.blockpage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    /**
     * The label is given as nonLocalizedLabel, so it resolves without any string resource.
     */
    private static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void describesInstalledPackage() throws Exception {
        install("com.example.game", "Game");
        // The installer must be recorded here; otherwise app_store falls back to empty, as the
        // second test shows.
        RuntimeEnvironment.getApplication().getPackageManager().setInstallerPackageName("com.example.game", "com.store");
        AppInfo info = new AppInfo("com.example.game");
        CosmosValues values = info.toCosmosValues();
        assertEquals("com.example.game", values.entries.get("package").value);
        assertEquals("Game", values.entries.get("label").value);
        assertEquals("com.store", values.entries.get("app_store").value);
        assertTrue(info.getIconDataUri().startsWith("data:image/png;base64,"));
        // The key mapping is deterministic: a fixed input gives a fixed output, and displayKey is
        // that same mapping applied to the package name.
        assertEquals("xmfra", AppInfo.normalizePackageKey("ab"));
        assertEquals(info.displayKey, AppInfo.normalizePackageKey("com.example.game"));
    }

    @Test
    public void blankLabelAndMissingInstallerFallBack() throws Exception {
        // A label made only of a space counts as blank.
        install("com.example.blank", " ");
        CosmosValues values = new AppInfo("com.example.blank").toCosmosValues();
        // A blank label falls back to the package name.
        assertEquals("com.example.blank", values.entries.get("label").value);
        // A missing installer yields the shared EMPTY instance itself, checked by identity and not
        // by equality.
        assertSame(CosmosValueUtil.EMPTY, values.entries.get("app_store"));
        // A null package name passes through as null rather than throwing.
        assertNull(AppInfo.normalizePackageKey(null));
    }
}
