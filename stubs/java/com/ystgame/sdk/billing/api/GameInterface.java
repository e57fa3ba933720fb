/*
 * STAND-IN for the carrier billing SDK (com.ystgame.sdk.billing.api.GameInterface), which cannot
 * be had here. Initialisation succeeds; the monthly check and the monthly billing always answer
 * unpaid (code 1). Nothing here can be switched to paid.
 */
package com.ystgame.sdk.billing.api;

import android.content.Context;
import android.util.Log;

public class GameInterface {
    private static final String TAG = "GameInterface";

    public interface IAppUidCallback {
        void onResult(int code, String msg);
    }

    public interface IAuthCallback {
        void onResult(int code, String msg);
    }

    public interface IMonthPayback {
        void onResult(int code, String payCode, String msg);
    }

    public static void initializeApp(Context context, int appId, String gameName, String developerName,
            String supportPhone, IAppUidCallback callback) {
        Log.d(TAG, "initializeApp " + appId + " " + gameName);
        callback.onResult(0, "初始化成功");
    }

    public static void monthAuth(Context context, IAuthCallback callback) {
        callback.onResult(1, "未订购包月");
    }

    public static void doMonthBilling(Context context, String productCode, IMonthPayback callback) {
        Log.d(TAG, "doMonthBilling " + productCode);
        callback.onResult(1, productCode, "未支付");
    }
}
