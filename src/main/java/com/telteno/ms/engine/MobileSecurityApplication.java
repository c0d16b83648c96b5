package com.telteno.ms.engine;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps itself and its context for the classes that have no context of their own.
 */
public class MobileSecurityApplication extends Application {

    private static MobileSecurityApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MobileSecurityApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }
}
