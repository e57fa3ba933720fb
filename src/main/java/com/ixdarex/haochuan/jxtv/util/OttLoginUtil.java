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
        this.context = context.getApplicationContext();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            public void run() {
                final StringBuffer message = new StringBuffer();
                final boolean success = loginSDK.getInstance().login(message) == 0;
                if (success) {
                    deviceId = read(0);
                    platformId = read(1);
                    templateId = read(2);
                }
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

    private String read(int which) {
        StringBuffer buffer = new StringBuffer();
        loginSDK sdk = loginSDK.getInstance();
        int ret = which == 0 ? sdk.getDeviceID(buffer)
                : which == 1 ? sdk.getPlatformID(buffer) : sdk.getTemplateID(buffer);
        return ret == 0 ? buffer.toString() : "";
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
        return context == null ? "" : PelbevexUtils.getMAC(context);
    }
}
