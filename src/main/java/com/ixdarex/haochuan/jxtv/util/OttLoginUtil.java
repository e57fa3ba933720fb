/*
 * Keeps one instance whose fields hold the ids the SDK reported at the last successful sign-in.
 * login saves the application context, which the MAC lookup needs later, then runs the SDK's login
 * on a new thread and counts a 0 return as success. On success it reads the three ids into the
 * fields, and only then posts the listener call to the main thread.
 */
package com.ixdarex.haochuan.jxtv.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import tv.pelbevex.icntvplayersdk.PelbevexUtils;
import tv.pelbevex.ottlogin.loginSDK;

/**
 * The app's wrapper of the sign-in SDK. Signing in runs off the main thread; the listener is
 * called on the main thread. The ids stay "" until a sign-in succeeds.
 */
public class OttLoginUtil {
    private static OttLoginUtil instance;
    private Context context;
    private String deviceId = "";
    private String templateId = "";
    private String platformId = "";

    public interface OnLoginListener {
        void onLoginSuccess();

        void onLoginFailed(String message);
    }

    public static OttLoginUtil getInstance() {
        if (null == instance) {
            instance = new OttLoginUtil();
        }

        return instance;
    }

    public void login(Context context, final OnLoginListener listener) {
        // The application context is kept instead of the caller's, since this singleton outlives
        // any one screen.
        this.context = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                // The SDK fills this buffer with its message; its text is passed to onLoginFailed.
                final StringBuffer message = new StringBuffer();
                final boolean success = loginSDK.getInstance().login(message) == 0;
                if (success) {
                    loginSDK sdk = loginSDK.getInstance();
                    StringBuffer device = new StringBuffer();
                    StringBuffer platform = new StringBuffer();
                    StringBuffer template = new StringBuffer();
                    // Each id falls back to "" on its own when its getter returns non-zero; a
                    // failed sign-in leaves the ids from an earlier success as they were.
                    deviceId = sdk.getDeviceID(device) == 0 ? device.toString() : "";
                    platformId = sdk.getPlatformID(platform) == 0 ? platform.toString() : "";
                    templateId = sdk.getTemplateID(template) == 0 ? template.toString() : "";
                }
                // Posting after the ids are stored means onLoginSuccess can already read them
                // through the getters.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            listener.onLoginSuccess();
                        } else {
                            listener.onLoginFailed(message.toString());
                        }
                    }
                });
            }
        }.start();
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getMacAddress() {
        // Returns "" until login has been called at least once, since that is the only place the
        // context is set.
        return context == null ? "" : PelbevexUtils.getMAC(context);
    }
}
