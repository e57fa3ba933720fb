package com.ixdarex.haochuan.jxtv.util;

import android.app.Activity;
import android.widget.Toast;

/**
 * The promotion join: asks the box for its phone number, and tells the user when the join went
 * through.
 */
public class LaunchFlow {

    public void start(final Activity activity, final LocalHttpRequest.ResultListener listener) {
        final LocalHttpRequest request = new LocalHttpRequest();
        request.fetchUrls(activity, new LocalHttpRequest.GetUrlsListener() {
            @Override
            public void onUrlsReady() {
                request.fetchStatusResult(activity, listener);
            }
        });
    }

    public void start(Activity activity) {
        Toast.makeText(activity, "活动参与成功", Toast.LENGTH_SHORT).show();
    }
}
