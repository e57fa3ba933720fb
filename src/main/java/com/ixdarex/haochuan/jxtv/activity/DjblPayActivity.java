package com.ixdarex.haochuan.jxtv.activity;

import android.os.Bundle;

/**
 * The monthly purchase screen: asks for the order when created, and hands the result to the
 * portal in its getVipState convention (1 paid, -1 not).
 */
public class DjblPayActivity extends BillingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestOrder();
    }

    @Override
    protected void onPaySuccess() {
        setResult(1);
        finish();
    }

    @Override
    protected void onPayFailed() {
        setResult(-1);
        finish();
    }
}
