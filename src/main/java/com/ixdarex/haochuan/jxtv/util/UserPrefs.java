/*
 * Reads and writes the user id, login flag, VIP flag and MAC address in one private
 * SharedPreferences file. Each accessor opens that file by name through the Context it is given. A
 * lazily created shared instance holds the file and key names.
 */
package com.ixdarex.haochuan.jxtv.util;

import android.content.Context;

public class UserPrefs {
    private static UserPrefs instance;
    /**
     * File name used by every accessor; changing it leaves values stored under the old name
     * unreachable.
     */
    private String prefsName;
    private String userIdKey;
    private String loginOrNotKey;
    private String isVipKey;
    private String deviceInfoSavedKey;
    private String deviceInfoSwitchKey;
    private String macKey;


    public UserPrefs() {
        prefsName = "tvProject";
        userIdKey = "userId";
        loginOrNotKey = "loginOrNot";
        isVipKey = "isVip";
        deviceInfoSavedKey = "deviceInfoSaved";
        deviceInfoSwitchKey = "deviceInfoSwitch";
        macKey = "mac";
    }

    public static UserPrefs getInstance() {
        if (null == instance) {
            instance = new UserPrefs();
        }

        return instance;
    }

    /**
     * Returns an empty string when no user id has been stored.
     */
    public String getUserId(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(userIdKey, "");
    }

    public void setLoginOrNot(Context context, Boolean loginOrNot) {
        // commit() writes synchronously on the calling thread and its success flag is discarded; a
        // null Boolean throws NullPointerException when unboxed for putBoolean.
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(loginOrNotKey, loginOrNot).commit();
    }

    public void setUserId(Context context, String userId) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(userIdKey, userId).commit();
    }

    public void setVip(Context context, Boolean isVip) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(isVipKey, isVip).commit();
    }

    public void setMac(Context context, String mac) {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putString(macKey, mac).commit();
    }

    /**
     * Defaults to false when the flag has never been written, as isDeviceInfoSaved does.
     */
    public boolean isVip(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(isVipKey, false);
    }

    public Boolean isDeviceInfoSaved(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(deviceInfoSavedKey, false);
    }

    public String getMac(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(macKey, "");
    }


}
