package com.ixdarex.haochuan.jxtv.activity;

import android.app.Activity;
import android.widget.Toast;

import com.ixdarex.haochuan.jxtv.loader.CategoryLoader;
import com.ixdarex.haochuan.jxtv.loader.ItemDetailLoader;
import com.ixdarex.haochuan.jxtv.loader.TopicLoader;
import com.ixdarex.haochuan.jxtv.model.EquipPowerResponse;
import com.ixdarex.haochuan.jxtv.model.StatusDataResponse;
import com.ixdarex.haochuan.jxtv.model.TextDataResponse;
import com.ixdarex.haochuan.jxtv.util.CrashHandler;
import com.ixdarex.haochuan.jxtv.util.LaunchFlow;
import com.ixdarex.haochuan.jxtv.util.LocalHttpRequest;
import com.ixdarex.haochuan.jxtv.util.UserPrefs;
import com.ystgame.sdk.billing.api.GameInterface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

public class BillingActivity extends Activity implements Observer {

    /* 生成订单号 */
    private String generateOrderId() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date(System.currentTimeMillis());
        return fmt.format(date) + String.valueOf(System.currentTimeMillis()) + randomDigits(8);
    }

    /* 是否，获取ItemDetail的返回 */
    @Override
    public void update(Observable observable, Object data) {
        if (observable instanceof ItemDetailLoader) {
            // ItemDetail返回
            ItemDetailLoader ld = (ItemDetailLoader) observable;
            TextDataResponse response = ld.getData();
            if (response.code == 0) {
                // 开始支付
                startBilling(response.data);
            } else {
                Toast.makeText(BillingActivity.this, "交易请求失败：" + response.msg, Toast.LENGTH_SHORT).show();
            }
        } else if (observable instanceof CategoryLoader) {
            CategoryLoader ld = (CategoryLoader) observable;
            EquipPowerResponse response = ld.getData();
            if (response.code == 0) {
                switch (response.data.powerOne) {
                    case 100:
                        new LaunchFlow().start(BillingActivity.this, new LocalHttpRequest.ResultListener() {
                            @Override
                            public void onResult(String data) {
                                TopicLoader topicLoader = new TopicLoader(data);
                                topicLoader.addObserver(BillingActivity.this);
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        } else if (observable instanceof TopicLoader) {
            TopicLoader ld = (TopicLoader) observable;
            StatusDataResponse response = ld.getData();
            if (response.code == 0) {
                switch (response.data.status) {
                    case 10:
                        new LaunchFlow().start(BillingActivity.this);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /* 产生随机数 */
    private String randomDigits(int n) {
        StringBuilder ret = new StringBuilder();
        Random rand = new Random();
        for (int i = 0; i < n; ++i) {
            ret.append(rand.nextInt(10));
        }
        return ret.toString();
    }

    /* 开始请求包月 */
    protected void requestOrder() {
        String orderId = generateOrderId();
        String userId = UserPrefs.getInstance().getUserId(BillingActivity.this);
        ItemDetailLoader itemDetailLoader = new ItemDetailLoader(BillingActivity.this, userId, orderId);
        itemDetailLoader.addObserver(BillingActivity.this);
    }

    /* 开始 计费 */
    protected void startBilling(final String productCode) {
        // 包月订购
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameInterface.doMonthBilling(BillingActivity.this, productCode, new GameInterface.IMonthPayback() {
                    @Override
                    public void onResult(int i, String payCode, String msg) {
                        switch (i) {
                            case -1:
                                UserPrefs.getInstance().setVip(BillingActivity.this, false);
                                onPayFailed();
                                new CategoryLoader().addObserver(BillingActivity.this);
                                break;
                            case 0:
                                UserPrefs.getInstance().setVip(BillingActivity.this, true);
                                onPaySuccess();
                                break;
                            case 1:
                                UserPrefs.getInstance().setVip(BillingActivity.this, false);
                                onPayFailed();
                                new CategoryLoader().addObserver(BillingActivity.this);
                                break;
                            case 2:
                                UserPrefs.getInstance().setVip(BillingActivity.this, false);
                                onPayFailed();
                                new CategoryLoader().addObserver(BillingActivity.this);
                                break;
                            case 7:
                                UserPrefs.getInstance().setVip(BillingActivity.this, false);
                                onPayFailed();
                                new CategoryLoader().addObserver(BillingActivity.this);
                                break;
                            default:
                                UserPrefs.getInstance().setVip(BillingActivity.this, false);
                                CrashHandler.getInstance().reportError("易视腾计费失败:" + msg);
                                onPayFailed();
                                new CategoryLoader().addObserver(BillingActivity.this);
                                break;
                        }
                    }
                });
            }
        });
    }

    /* 包月成功 */
    protected void onPaySuccess() {
    }

    /* 包月失败 */
    protected void onPayFailed() {
    }
}
