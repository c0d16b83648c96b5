/*
 * Tests the shared service binder, which keeps one platform binding per request and passes
 * connection events on to every client attached to it, plus the helpers around it. Binding twice
 * with the same request binds once, and clients joining after connect are told at once. A pending
 * bind that times out reports a disconnect, and the binding is released only with its last client.
 * The last tests cover the callback adapters and the check that the Play services package belongs
 * to a uid and carries a known signature.
 */
package app.blockpage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.*;
import android.os.*;
import com.google.android.gms.common.ConnectionResult;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ServiceBindingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

    /**
     * Builds a request whose component is named after the package, so each package gives a
     * distinct service.
     */
    private BindingRequests.BindingListener request(String pkg) {
        return new BindingRequests.BindingListener() {
            public Intent createIntent(Context c) { return new Intent().setComponent(new ComponentName(pkg, pkg + ".S")); }
            public int getFlags() { return Context.BIND_AUTO_CREATE; }
        };
    }

    private ServiceConnection client(String name) {
        return new ServiceConnection() {
            public void onServiceConnected(ComponentName n, IBinder b) { events.add(name + "+"); }
            public void onServiceDisconnected(ComponentName n) { events.add(name + "-"); }
        };
    }

    @Test
    public void oneBindingSharedByItsClients() {
        ServiceManagerRef ref = new ServiceManagerRef(app, 1000);
        BindingRequests.BindingListener req = request("com.example.svc");
        ServiceConnection a = client("a"), b = client("b");
        assertTrue(ref.bind(req, a, "t"));
        assertTrue(ref.bind(req, b, "t"));
        // Both clients share the single platform connection.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // Connection callbacks are posted to the main looper, so nothing is reported until it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
        assertTrue(events.containsAll(Arrays.asList("a+", "b+")));
        ref.unbind(req, a, "t");
        // Releasing the first client keeps the binding because the second still uses it.
        assertTrue(shadowOf(app).getUnboundServiceConnections().isEmpty());
        ref.unbind(req, b, "t");
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void clientJoiningConnectedBindingIsTold() {
        ServiceManagerRef ref = new ServiceManagerRef(app, 1000);
        BindingRequests.BindingListener req = request("com.example.svc");
        ref.bind(req, client("a"), "t");
        shadowOf(Looper.getMainLooper()).idle();
        // The binding is already connected, so c is told at once without idling the looper.
        assertTrue(ref.bind(req, client("c"), "t"));
        assertEquals(Arrays.asList("a+", "c+"), events);
    }

    @Test
    public void pendingBindTimesOutAsDisconnect() {
        ServiceManagerRef ref = new ServiceManagerRef(app, 1000);
        BindingRequests.BindingListener req = request("com.example.svc");
        ref.bind(req, client("a"), "t");
        // Message 1 carrying the request acts as the bind timeout and reaches the client as a
        // disconnect.
        ref.handler.dispatchMessage(ref.handler.obtainMessage(1, req));
        assertEquals(Arrays.asList("a-"), events);
        // Once connected the timeout no longer applies.
        shadowOf(Looper.getMainLooper()).idle();
        // After connecting, the same timeout message changes nothing, so only a+ follows.
        ref.handler.dispatchMessage(ref.handler.obtainMessage(1, req));
        assertEquals(Arrays.asList("a-", "a+"), events);
    }

    @Test
    public void stoppedPackageIsNotBoundAndUnbindsQuietly() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.stopped";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        shadowOf(app.getPackageManager()).installPackage(info);
        // Unbinding a connection that was never bound would throw here, so the quiet unbind below
        // shows that a refused bind is not unbound on the platform.
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        ServiceManagerRef ref = new ServiceManagerRef(app, 1000);
        BindingRequests.BindingListener req = request(info.packageName);
        ServiceConnection a = client("a");
        // A package flagged as stopped is refused and no binding is made.
        assertFalse(ref.bind(req, a, "t"));
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        ref.unbind(req, a, "t");
    }

    @Test
    public void adaptersForward() {
        Bundle bundle = new Bundle();
        ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING);
        List<Object> got = new ArrayList<>();
        ConnectionCallbackAdapter adapter = new ConnectionCallbackAdapter(new ConnectionHelper.ConnectionCallbacksDelegate() {
            public void onConnectionSuspended(int cause) { got.add(cause); }
            public void onConnectionReady(Bundle b) { got.add(b); }
        });
        adapter.onConnectionSuspended(7);
        adapter.onConnectionReady(bundle);
        new ConnectionFailedAdapter(got::add).onConnectionFailed(result);
        // Each adapter passes its argument through unchanged and in call order.
        assertEquals(Arrays.asList(7, bundle, result), got);
    }

    @Test
    @SuppressWarnings("deprecation")
    public void gmsMustBeOwnedByUidAndTrustedlySigned() {
        Signature signature = new Signature(new byte[] {1, 2, 3});
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.signatures = new Signature[] {signature};
        shadowOf(app.getPackageManager()).installPackage(gms);
        shadowOf(app.getPackageManager()).setPackagesForUid(4242, gms.packageName);
        // With both digest sets empty no signature is accepted until one is added below.
        SignatureChecker.RELEASE_DIGESTS.clear();
        SignatureChecker.DEBUG_DIGESTS.clear();
        // Debug digests count only while this app is debuggable, and release digests count without
        // that flag; either way the uid must own the package, so 4343 fails.
        assertFalse(GmsValidator.isGoogleAppValid(app, 4242));
        SignatureChecker.DEBUG_DIGESTS.add(SignatureChecker.digest(signature));
        assertFalse(GmsValidator.isGoogleAppValid(app, 4242));
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(GmsValidator.isGoogleAppValid(app, 4242));
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        SignatureChecker.RELEASE_DIGESTS.add(SignatureChecker.digest(signature));
        assertTrue(GmsValidator.isGoogleAppValid(app, 4242));
        assertFalse(GmsValidator.isGoogleAppValid(app, 4343));
    }
}
