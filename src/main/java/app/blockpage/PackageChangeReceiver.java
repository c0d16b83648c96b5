/*
 * Relays package broadcasts to ApplicationControlService. It copies the incoming intent, adds the
 * package name as an extra, addresses the copy to the service and starts it, skipping events about
 * this app itself.
 */
package app.blockpage;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.telteno.applicationcontrol.ApplicationControlService;
import com.telteno.ms.engine.MobileSecurityApplication;

public final class PackageChangeReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        // package broadcasts are forwarded to ApplicationControlService
        final String packageName = intent.getData().getSchemeSpecificPart();
        if (packageName == null) { return; }
        // changes of this app's own package are ignored
        if (packageName.equals(context.getPackageName())) { return; }
        final Context ctx = MobileSecurityApplication.getContext();
        // The copy keeps the original action, data and extras alongside the added package-name
        // extra.
        final Intent serviceIntent = new Intent(intent);
        final ComponentName component = new ComponentName(ctx, ApplicationControlService.class);
        serviceIntent.putExtra("com.telteno.applicationcontrol.ApplicationControlService.EXTRA_PACKAGE_NAME", packageName);
        serviceIntent.setComponent(component);
        ApplicationControlService.start(ctx, serviceIntent);
    }
}
