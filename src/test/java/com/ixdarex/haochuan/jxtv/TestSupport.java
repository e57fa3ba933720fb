package com.ixdarex.haochuan.jxtv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import standin.StandInServer;

/** Starts the servers' stand-in with its default settings and signs the box's SDK settings in. */
public final class TestSupport {
    private TestSupport() {
    }

    public static StandInServer server() throws Exception {
        StandInServer server = StandInServer.start();
        server.resetSettings();
        System.setProperty("loginsdk.deviceId", "dev-42");
        System.setProperty("loginsdk.platformId", "plat-1");
        System.setProperty("loginsdk.templateId", "tpl-1");
        System.setProperty("loginsdk.server.USER_LOG", "http://log.example/log");
        System.setProperty("loginsdk.server.AD", "http://ad.example/ad");
        System.setProperty("loginsdk.server.CDN_DISPATCH", "http://cdn.example/cdn");
        System.setProperty("loginsdk.server.AUTH", "http://license.example/license");
        System.clearProperty("adsdk.file");
        return server;
    }

    /** Runs the main looper until the condition holds (at most 10 s); true if it did. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return true;
            Thread.sleep(10);
        }
        return false;
    }
}
