/*
 * Runs once for each forwarded package broadcast: it reads the package name and the action from
 * the start intent, passes additions and true removals to the shared AppControlManager, then
 * stops. The start intent carries all the input, and the service keeps no state between starts.
 */
package com.telteno.applicationcontrol;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import app.blockpage.AppControlManager;
import app.blockpage.ServiceLocator;

/**
 * Takes the package broadcasts that PackageChangeReceiver forwards and tells AppControlManager of
 * added and removed packages. An update (a removal that is replacing) keeps the package.
 */
public final class ApplicationControlService extends Service {

    public static final String EXTRA_PACKAGE_NAME = "com.telteno.applicationcontrol.ApplicationControlService.EXTRA_PACKAGE_NAME";

    /**
     * The intent goes on unchanged, so the caller sets its action and EXTRA_PACKAGE_NAME, which
     * onStartCommand reads back.
     */
    public static void start(final Context context, final Intent intent) {
        context.startService(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent, or one without the package extra, changes nothing; the service still
        // stops.
        final String packageName = intent != null ? intent.getStringExtra(EXTRA_PACKAGE_NAME) : null;
        if (packageName != null) {
            final AppControlManager manager = ServiceLocator.getInstance().getAppControl();
            // Actions other than added and removed, such as a replace broadcast, fall through and
            // change nothing.
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                manager.addPackage(packageName);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())
                    && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                manager.removePackage(packageName);
            }
        }
        // stopSelf(startId) stops only if no later start has arrived, and START_NOT_STICKY keeps
        // the system from restarting the service after it is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }
}
