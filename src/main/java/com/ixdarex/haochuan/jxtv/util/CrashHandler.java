/*
 * Gathers the app's version, total RAM, CPU ABIs and SDK level and reports them with a message by
 * constructing a StatsTracker, whose result is not kept. init installs the single instance as the
 * default uncaught-exception handler and remembers the one it replaces. A crash becomes its stack
 * trace text, is reported, gets three seconds, and is then handed to the earlier handler.
 */
package com.ixdarex.haochuan.jxtv.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.ixdarex.haochuan.jxtv.loader.StatsTracker;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Sends reported messages and uncaught exceptions to the app's API (addError), with the device
 * fields it asks for. An uncaught exception's report gets a few seconds to go out (it sends
 * without a completion signal), then the exception goes on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Context context;
    private Thread.UncaughtExceptionHandler previousHandler;

    public static CrashHandler getInstance() {
        if (null == instance) {
            instance = new CrashHandler();
        }

        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // Without this check a second init would record this object as its own previous handler,
        // and a crash would call back into itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @SuppressWarnings("deprecation")
    public void reportError(String message) {
        String versionName = "";
        String versionCode = "";
        String ramSize = "";
        // Before init the context is null, so version and RAM are sent as empty strings.
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = info.versionName;
                versionCode = String.valueOf(info.versionCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
            // ActivityManager.MemoryInfo.totalMem is in bytes, and it is sent as that plain
            // number.
            ramSize = String.valueOf(memoryInfo.totalMem);
        }
        new StatsTracker(Build.CPU_ABI, Build.CPU_ABI2, versionName, versionCode,
                String.valueOf(Build.VERSION.SDK_INT), message, ramSize);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        reportError(trace.toString());
        try {
            // The report has no completion signal, so a fixed wait is all that gives it time
            // before the process goes down.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // With no earlier handler the thread just ends after the report.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, throwable);
        }
    }
}
