/*
 * Hands the application context to the CrashHandler singleton in onCreate, after the framework's
 * own setup and before any activity starts.
 */
package com.ixdarex.haochuan.jxtv;

import android.app.Application;

import com.ixdarex.haochuan.jxtv.util.CrashHandler;

public class TvApplication extends Application
{
    private void initCrashHandler()
    {
        CrashHandler.getInstance().init( getApplicationContext() );
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        initCrashHandler();
    }
}
