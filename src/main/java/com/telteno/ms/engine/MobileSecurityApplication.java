package com.telteno.ms.engine;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.blockpage.PackageChangeReceiver;

/**
 * The application: keeps itself and its context for the classes that have no context of their own,
 * and registers PackageChangeReceiver, as package broadcasts reach no receiver in the manifest.
 */
public class MobileSecurityApplication extends Application {

    private static MobileSecurityApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        final IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        registerReceiver(new PackageChangeReceiver(), filter);
    }

    public static MobileSecurityApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
