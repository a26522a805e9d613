package com.melrovel.framework;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for static callers such as IAP.
 */
public class MyApplication extends Application
{
    private static Context context;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext()
    {
        return context;
    }
}
