/*
 * Runs the startup chain: the background image, then the billing SDK init, then a monthly
 * subscription check that sets the VIP flag, then a device login that stores the login state, user
 * id and MAC in UserPrefs. Each step starts from the callback of the one before, so a failed SDK
 * init stops the chain at its exit dialog. Either login outcome ends in a delayed switch to
 * MainActivity.
 */
package com.ixdarex.haochuan.jxtv.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

import com.ixdarex.haochuan.jxtv.R;
import com.ixdarex.haochuan.jxtv.util.ImageCachePath;
import com.ixdarex.haochuan.jxtv.util.OttLoginUtil;
import com.ixdarex.haochuan.jxtv.util.ScreenUtils;
import com.ixdarex.haochuan.jxtv.util.UserPrefs;
import com.ystgame.sdk.billing.api.GameInterface;

import java.io.File;

public class LoginActivity extends Activity
{
    /**
     * These identity values are passed unchanged to GameInterface.initializeApp.
     */
    private int appId = 252;
    private String gameName = "电竞部落";
    private String developerName = "示例科技";
    private String supportPhone = "000-00000000";

    /**
     * Uses a cached image chosen by the screen's density bucket, located through ImageCachePath
     * and ScreenUtils, as the root layout background; when the file is absent the layout keeps its
     * own background.
     */
    private void loadBackground()
    {
        RelativeLayout backgroundLayout = (RelativeLayout) findViewById(R.id.back_image);
        ImageCachePath path = ImageCachePath.getInstance();
        ScreenUtils utils = ScreenUtils.getInstance();
        String localPath = path.getPath(this, utils.getDensityBucket(this));
        File localFile = new File(localPath);

        if (localFile.exists() == false) return;

        Drawable backgroundDrawable = Drawable.createFromPath(localPath);

        backgroundLayout.setBackground(backgroundDrawable);
    }

    /**
     * Called from onCreate, already on the UI thread, so runOnUiThread runs the block at once.
     * Result code 0 moves on to authorizeMonthly; any other code shows an exit dialog and the
     * chain stops there.
     */
    private void initSdk()
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    GameInterface.initializeApp(LoginActivity.this,

                            appId,

                            gameName,

                            developerName,

                            supportPhone,

                            new GameInterface.IAppUidCallback()
                            {
                                @Override
                                public void onResult(int code, String msg)
                                {
                                    switch (code)
                                    {
                                        case 0:

                                            Log.d("Telecom", "init success");
                                            authorizeMonthly();

                                            break;

                                        default:

                                            new AlertDialog.Builder(LoginActivity.this)

                                                    .setTitle("错误")

                                                    .setMessage("初始化失败,点击'确定'退出")

                                                    .setNegativeButton("确定",

                                                            new DialogInterface.OnClickListener()
                                                            {
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int which)
                                                                {
                                                                    finish();
                                                                }
                                                            })

                                                    .show();

                                            break;
                                    }
                                }
                            });
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    private void verifyLogin()
    {
        // Runs after the subscription check whatever its outcome, so the VIP flag is already
        // stored when login starts.
        OttLoginUtil.getInstance().login(this, new OttLoginUtil.OnLoginListener()
        {
            @Override
            public void onLoginSuccess()
            {
                // On success the login flag, user id and MAC are stored before the switch to
                // MainActivity. A device id of "0" is stored as "13", and String.valueOf turns a
                // null id into the text "null".
                UserPrefs.getInstance().setLoginOrNot(LoginActivity.this, true);

                String userId = String.valueOf(OttLoginUtil.getInstance().getDeviceId());

                if (userId.equals("0")) userId = "13";

                UserPrefs.getInstance().setUserId(LoginActivity.this, userId);

                String macAddress = String.valueOf(OttLoginUtil.getInstance().getMacAddress());

                UserPrefs.getInstance().setMac(LoginActivity.this, macAddress);

                jumpToMain();
            }

            @Override
            public void onLoginFailed(String message)
            {
                // The failure dialog and jumpToMain both run, so MainActivity opens after 2000 ms
                // even if the button is never pressed; pressing it first finishes this activity.
                new AlertDialog.Builder(LoginActivity.this)

                        .setTitle("错误")

                        .setMessage("验证失败：" + message + "\n" + "点击'确定'退出")

                        .setNegativeButton("确定",

                                new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog,
                                                        int which)
                                    {
                                        finish();
                                    }
                                })

                        .show();

                UserPrefs.getInstance().setLoginOrNot(LoginActivity.this,

                        false);

                jumpToMain();
            }
        });
    }

    /**
     * 2秒后进入主页
     */
    private void jumpToMain()
    {
        // Waits 2000 ms on a helper looper thread, then opens MainActivity, finishes this
        // activity and ends the helper thread.
        new Thread()
        {
            public void run()
            {
                Looper.prepare();

                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent mainIntent = new Intent(LoginActivity.this,
                                MainActivity.class);

                        startActivity(mainIntent);

                        finish();
                        Looper.myLooper().quit();
                    }
                }, 2000);

                Looper.loop();
            }
        }.start();
    }

    /**
     * Code 0 marks the user VIP and any other code clears it. Either way verifyLogin follows, so a
     * failed subscription check does not block login. CntvPlayerActivity reads this flag to decide
     * on the trial limit.
     */
    protected void authorizeMonthly()
    {
        try
        {
            GameInterface.monthAuth(this, new GameInterface.IAuthCallback()
            {
                @Override
                public void onResult(int code, String msg)
                {
                    switch (code)
                    {
                        case 0:

                            UserPrefs.getInstance().setVip(LoginActivity.this,
                                    true);

                            verifyLogin();

                            break;

                        default:

                            UserPrefs.getInstance().setVip(LoginActivity.this,
                                    false);

                            verifyLogin();

                            break;
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 创建登陆界面
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The layout must be set before loadBackground looks up back_image.
        setContentView(R.layout.activity_login);

        loadBackground();
        initSdk();
    }
}
