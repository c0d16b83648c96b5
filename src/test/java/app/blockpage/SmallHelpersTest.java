/*
 * Checks small utility classes one by one: an executor that posts work to a looper, two thread
 * factories, the platform clock, digest lookup and the uniqueness of app control setting ids.
 */
package app.blockpage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class SmallHelpersTest {

    @Test
    public void handlerExecutor() {
        List<Integer> ran = new ArrayList<>();
        HandlerExecutor executor = new HandlerExecutor(Looper.getMainLooper());
        executor.execute(() -> ran.add(1));
        executor.execute(() -> ran.add(2));
        // execute only posts to the looper; tasks run when it is idled, in the order posted.
        assertTrue(ran.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 2), ran);
    }

    @Test
    public void threadFactories() throws Exception {
        boolean[] ran = new boolean[1];
        Thread t = new NamedThreadFactory("io").newThread(() -> ran[0] = true);
        t.start();
        t.join();
        assertTrue(ran[0]);
        // The named factory gives each thread the same name, while the counted one appends a
        // counter that starts at 0 and grows with each thread.
        assertEquals("io", t.getName());
        CountedThreadFactory counted = new CountedThreadFactory("w");
        assertEquals("w[0]", counted.newThread(t).getName());
        assertEquals("w[1]", counted.newThread(t).getName());
        // A null name is rejected when the factory is built, not when a thread is made.
        assertThrows(NullPointerException.class, () -> new NamedThreadFactory(null));
    }

    @Test
    public void clock() {
        Clock clock = PlatformClock.getInstance();
        long n = System.nanoTime(), m = System.currentTimeMillis(), e = clock.elapsedRealtime();
        long cn = clock.nanos(), cm = clock.currentMillis();
        assertTrue(cn >= n && cn <= System.nanoTime());
        assertTrue(cm >= m && cm <= System.currentTimeMillis());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // elapsedRealtime follows Robolectric's shadow clock, so advancing it 3 s moves it by
        // exactly 3000 ms, while the nanosecond and wall readings fall within the real time around
        // them.
        assertEquals(3000, clock.elapsedRealtime() - e);
    }

    @Test
    public void digestAndIds() {
        MessageDigest sha = Setting.getDigest("SHA-256");
        assertEquals(32, sha.digest(new byte[] {1}).length);
        // Each call gives a new digest instance, and an unknown algorithm yields null instead of
        // throwing.
        assertNotSame(sha, Setting.getDigest("SHA-256"));
        assertNull(Setting.getDigest("NO-SUCH"));
        Set<Integer> ids = new HashSet<>();
        // Set.add returns false on a repeat, so any two settings sharing an id fail here.
        for (AppControlSetting s : AppControlSetting.values()) assertTrue(ids.add(s.getId()));
    }
}
