/*
 * Checks the static helpers that read the stored install referrer and the promo id, and
 * LaunchReferrer's file-backed byte storage. Referrer tests put a raw query-style string into the
 * shared tracking settings and read single values back; the file test uses a temporary folder that
 * the rule removes afterwards.
 */
package app.blockpage;

import static app.blockpage.LaunchReferrer.*;
import static org.junit.Assert.*;

import android.content.Context;
import com.telteno.ms.tracking.TrackingHelper;
import java.io.File;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class LaunchReferrerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The helpers read the raw referrer string from these shared tracking settings, so every call
     * to store replaces what the next assertions see.
     */
    private static void store(String referrer) {
        TrackingHelper.getInstance().settings.put(TrackingHelper.TrackingSettingsKey.REFERRER, referrer);
    }

    @Test
    public void referrerValues() {
        // utm_term and utm_content are present but read as null, while utm_source and utm_medium
        // come back, and utm_campaign does too in the next string.
        store("utm_source=client_generated&utm_medium=tile&utm_term=x&utm_content=a=b");
        assertEquals("client_generated", getReferrerValue("utm_source"));
        assertEquals("tile", getReferrerValue("utm_medium"));
        assertNull(getReferrerValue("utm_term"));
        assertNull(getReferrerValue("utm_content"));
        // Both client_generated and launcher_generated count as app-generated sources, and "store"
        // does not.
        assertTrue(isAppGeneratedReferrer());
        store("utm_campaign=c&utm_source=launcher_generated");
        assertEquals("c", getReferrerValue("utm_campaign"));
        assertTrue(isAppGeneratedReferrer());
        store("utm_source=store");
        assertFalse(isAppGeneratedReferrer());
        // With no referrer stored, every lookup returns null.
        store(null);
        assertNull(getReferrerValue("utm_source"));
    }

    @Test
    public void promoId() {
        Context app = RuntimeEnvironment.getApplication();
        // With nothing stored, the promo id is an empty string, not null.
        assertEquals("", getPromoId(app));
        // The preferences file is the package name plus "FSLauncherPrefs"; commit() writes
        // synchronously, so the next read sees the value.
        app.getSharedPreferences(app.getPackageName() + "FSLauncherPrefs", 0)
                .edit().putString("FSLauncherPromoIdKey", "p7").commit();
        assertEquals("p7", getPromoId(app));
    }

    @Test
    public void readWriteBytes() throws Exception {
        LaunchReferrer file = new LaunchReferrer(new File(tmp.getRoot(), "r"));
        assertTrue(file.writeBytes(new byte[] {1, 2, 3}));
        // A second write replaces the whole file, so only the later two bytes are read back.
        assertTrue(file.writeBytes(new byte[] {9, 8}));
        assertArrayEquals(new byte[] {9, 8}, file.readBytes());
        // Its parent directory does not exist, so reading gives null and writing returns false.
        LaunchReferrer missing = new LaunchReferrer(new File(tmp.getRoot(), "no/r"));
        assertNull(missing.readBytes());
        assertFalse(missing.writeBytes(new byte[] {1}));
    }
}
