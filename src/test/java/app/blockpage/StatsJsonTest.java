/*
 * Covers the JSON form of the latency histogram, network stats and bucket counters, plus reading
 * the process name, cached device checks and package lookups. Histogram and counter keys are
 * written as bucket lower bounds in field order, and reading a histogram back needs every key
 * present.
 */
package app.blockpage;

import static app.blockpage.LatencyHistogram.*;
import static app.blockpage.UsageBuckets.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.*;
import java.lang.reflect.Field;
import java.nio.file.*;
import java.util.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class StatsJsonTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void histogramRoundTrip() throws Exception {
        // Values below 20, negatives included, land in bucket 0. Each later bucket runs from its
        // key up to double it, so 100 and 159 both land in 80 while 160 starts the next bucket.
        // The last bucket, 163840, has no upper bound and takes both 163840 and Long.MAX_VALUE.
        List<Long> v = Arrays.asList(-5L, 19L, 20L, 100L, 159L, 160L, 163839L, 163840L, Long.MAX_VALUE);
        LatencyHistogram h = new LatencyHistogram(), twice = new LatencyHistogram();
        h.recordAll(v);
        twice.recordAll(v);
        twice.recordAll(v);
        String json = h.toJson().toString();
        assertEquals("{'0':2,'20':1,'40':0,'80':2,'160':1,'320':0,'640':0,'1280':0,'2560':0,'5120':0,"
                + "'10240':0,'20480':0,'40960':0,'81920':1,'163840':2}", json.replace('"', '\''));

        NetworkStats s = new NetworkStats();
        s.rttHistogram.fromJson(new JSONObject(json));
        // Reading h's JSON and then merging h doubles every count, which must equal recording the
        // list twice.
        s.rttHistogram.merge(h);
        s.queries = 1; s.txBytes = 2; s.rxBytes = 3; s.errors = 4; s.timeouts = 5;
        assertEquals("{'queries':1,'tx_bytes':2,'rx_bytes':3,'errors':4,'timeouts':5,'rtt_hist':"
                + twice.toJson().toString().replace('"', '\'') + "}", s.toJson().toString().replace('"', '\''));

        JSONObject partial = h.toJson();
        // Dropping any one bucket key makes fromJson throw, so partial JSON is rejected rather
        // than read as zero.
        partial.remove("163840");
        assertThrows(JSONException.class, () -> new LatencyHistogram().fromJson(partial));
    }

    @Test
    public void processName() throws Exception {
        // Clearing the cache forces a fresh lookup; before the pid is set to the real one, and for
        // an unused pid, no name is found.
        cachedProcessName = null;
        cachedPid = 0;
        assertNull(getProcessName());
        assertNull(readProcessName(Integer.MAX_VALUE));
        String raw = new String(Files.readAllBytes(Paths.get("/proc/self/cmdline")));
        // Pointing the shadow pid at the real JVM makes the lookup read that process's cmdline.
        // The name must start with the first NUL-terminated argument, have no trailing NUL, and be
        // cached, so the same instance comes back.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        String name = getProcessName();
        assertTrue(name.startsWith(raw.substring(0, raw.indexOf('\0'))));
        assertFalse(name.endsWith("\0"));
        assertSame(name, getProcessName());
    }

    @Test
    public void bucketKeys() throws Exception {
        Counters c = new Counters();
        // Each key is the numeric suffix of its field.
        c.bucket0 = 5; c.bucket1 = 6; c.bucket2 = 7; c.bucket4 = 8; c.bucket8 = 9; c.bucket16 = 3;
        assertEquals("{'0':5,'1':6,'2':7,'4':8,'8':9,'16':3}", c.toJson().toString().replace('"', '\''));
        UsageBuckets u = new UsageBuckets();
        u.bin0 = 5; u.bin28 = 6; u.bin52 = 7; u.bin76 = 8; u.bin124 = 9; u.bin172 = 3;
        assertEquals("{'0':5,'28':6,'52':7,'76':8,'124':9,'172':3}", u.toJson().toString().replace('"', '\''));
    }

    @Test
    public void featuresCached() throws Exception {
        // Both caches are static; nulling them makes the next calls compute afresh.
        for (String f : new String[] {"isWatchCache", "hasCnFeature"}) {
            Field field = Counters.class.getDeclaredField(f);
            field.setAccessible(true);
            field.set(null, null);
        }
        for (boolean on : new boolean[] {true, false}) {
            shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.type.watch", on);
            // The first answer is cached, so turning the watch feature off afterwards does not
            // change it.
            assertTrue(Counters.isWatch(app));
        }
        assertFalse(Counters.isCnDevice(app));
    }

    @Test
    public void packageLookups() {
        String p = "com.example.idle", none = "com.example.none";
        PackageInfo info = new PackageInfo();
        info.packageName = p;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = p;
        info.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        shadowOf(app.getPackageManager()).installPackage(info);
        // An unknown package gives null info and counts as not stopped; reinstalling with flags
        // that lack FLAG_STOPPED makes the package count as not stopped.
        assertEquals(p, getPackageInfo(app, p).packageName);
        assertTrue(isPackageStopped(app, p));
        assertNull(getPackageInfo(app, none));
        assertFalse(isPackageStopped(app, none));
        info.applicationInfo.flags = ApplicationInfo.FLAG_SYSTEM;
        shadowOf(app.getPackageManager()).installPackage(info);
        assertFalse(isPackageStopped(app, p));
    }
}
