/*
 * Drives MainActivity under Robolectric against the server returned by TestSupport.server(), and
 * checks how its web page, JavaScript bridge and activity results fit together. Each test first
 * seeds UserPrefs through start and then builds the activity, so the portal and the bridge read
 * the user id, MAC and VIP flag stored there. The bridge object is fetched from the WebView shadow
 * and called directly, as the page would call it. Player and pay results are fed back with
 * receiveResult, and their effect on the page is read from the last evaluated JavaScript.
 * Server-side effects are polled with TestSupport.waitFor because they complete on other threads.
 */
package com.ixdarex.haochuan.jxtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;

import com.ixdarex.haochuan.jxtv.R;
import com.ixdarex.haochuan.jxtv.TestSupport;
import com.ixdarex.haochuan.jxtv.util.ApiUrls;
import com.ixdarex.haochuan.jxtv.util.ImageCachePath;
import com.ixdarex.haochuan.jxtv.util.ScreenUtils;
import com.ixdarex.haochuan.jxtv.util.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Stores the preferences before the activity is built and set up, so whatever the activity or
     * its bridge reads comes from here. vip decides the state the bridge reports: true gives 1 and
     * false gives -1 in the tests below.
     */
    private static MainActivity start(boolean vip) {
        Context app = RuntimeEnvironment.getApplication();
        UserPrefs.getInstance().setUserId(app, "dev-42");
        UserPrefs.getInstance().setMac(app, "00:11:22:33:44:55");
        UserPrefs.getInstance().setVip(app, vip);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static ShadowWebView web(MainActivity activity) {
        return shadowOf(activity.webView);
    }

    /**
     * Fetches the object registered on the WebView under the name djbl2, the name the page's
     * JavaScript reaches the activity by, and casts it to the bridge type.
     */
    private static MainActivity.JsBridge bridge(MainActivity activity) {
        return (MainActivity.JsBridge) web(activity).getJavascriptInterface("djbl2");
    }

    @Test
    public void portalAnswersTheBridgePlaysAndOffersPaymentAfterTheTrial() throws Exception {
        TestSupport.server();
        MainActivity activity = start(true);
        // The first load of a set-up activity is expected to be the H5 index URL from ApiUrls.
        assertEquals(ApiUrls.getInstance().getH5IndexUrl(), web(activity).getLastLoadedUrl());

        MainActivity.JsBridge bridge = bridge(activity);
        assertEquals("dev-42", bridge.getUser());
        assertEquals("00:11:22:33:44:55", bridge.getMac());
        assertEquals(1, bridge.getVipState());
        assertEquals(1, bridge.getVersionCode());
        assertEquals("1.0", bridge.getVersionName());

        // The arguments are source id, title, URL, isFee, examine id, examine status and examine
        // type, and each must reach the player intent under its own extra key. Status 10 is
        // accepted here, while status 20 in the next test is refused.
        bridge.play("src-1", "Final", "http://video.example/1.m3u8", "1", "ex-1", "10", "2");
        ShadowActivity.IntentForResult player = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CntvPlayerActivity.class.getName(), player.intent.getComponent().getClassName());
        assertEquals("http://video.example/1.m3u8", player.intent.getStringExtra("url"));
        assertEquals("Final", player.intent.getStringExtra("title"));
        assertEquals("src-1", player.intent.getStringExtra("sourceId"));
        assertEquals("1", player.intent.getStringExtra("isFee"));
        assertEquals("ex-1", player.intent.getStringExtra("examineId"));
        assertEquals("10", player.intent.getStringExtra("examineStatus"));
        assertEquals("2", player.intent.getStringExtra("examineType"));

        // The player ends with 3 (trial over): the page hears of it and the pay screen opens.
        shadowOf(activity).receiveResult(player.intent, 3, null);
        // The page is told through evaluated JavaScript, and the pay screen is started for result
        // so that its code can come back to this activity.
        assertEquals("javascript:onPlayBackEvent()", web(activity).getLastEvaluatedJavascript());
        ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(DjblPayActivity.class.getName(), pay.intent.getComponent().getClassName());

        // The pay result code becomes the argument of onPayResult, so code 5 gives onPayResult(5).
        shadowOf(activity).receiveResult(pay.intent, 5, null);
        assertEquals("javascript:onPayResult(5)", web(activity).getLastEvaluatedJavascript());
    }

    @Test
    public void bridgeRefusesUnexaminedVideosAndHandlesBackPayAndExit() throws Exception {
        TestSupport.server();
        MainActivity activity = start(false);
        MainActivity.JsBridge bridge = bridge(activity);
        // With the VIP flag stored as false, the bridge reports -1, not 0.
        assertEquals(-1, bridge.getVipState());

        // Examine status 20 is refused: a toast is shown and no activity is started.
        bridge.play("src-2", "Other", "http://video.example/2.m3u8", "0", "ex-2", "20", "2");
        assertEquals("视频未通过审核,或已下架", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // While the player is open a second play is ignored; its result re-enables playing.
        bridge.play("src-1", "Final", "http://video.example/1.m3u8", "1", "ex-1", "10", "2");
        bridge.play("src-1", "Final", "http://video.example/1.m3u8", "1", "ex-1", "10", "2");
        ShadowActivity.IntentForResult player = shadowOf(activity).getNextStartedActivityForResult();
        // The second play, made before any result arrived, started nothing; only one started
        // activity was queued.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(activity).receiveResult(player.intent, 0, null);
        // Result 0, unlike 3, neither notifies the page nor opens the pay screen; it only allows
        // the next play to start the player again.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        bridge.play("src-1", "Final", "http://video.example/1.m3u8", "1", "ex-1", "10", "2");
        assertEquals(CntvPlayerActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // Back is handed to the page as onBackEvent, and the activity stays open.
        activity.onBackPressed();
        assertEquals("javascript:onBackEvent()", web(activity).getLastEvaluatedJavascript());
        assertFalse(activity.isFinishing());

        // pay opens the pay screen directly, without any playback before it.
        bridge.pay();
        assertEquals(DjblPayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // appExit finishes the activity.
        bridge.appExit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void splashImageIsCachedAndBecomesTheNextSignInBackground() throws Exception {
        StandInServer server = TestSupport.server();
        Context app = RuntimeEnvironment.getApplication();
        // The cache file path is chosen by the density bucket, and the same bucket is sent to the
        // server as key, so the request and the file it fills belong together.
        String bucket = ScreenUtils.getInstance().getDensityBucket(app);
        final File file = new File(ImageCachePath.getInstance().getPath(app, bucket));
        // Deleting first makes the wait below prove that the activity wrote a fresh copy rather
        // than finding an old one.
        file.delete();

        start(false);
        // The image is saved asynchronously, so the test polls until the file is non-empty.
        assertTrue(TestSupport.waitFor(() -> file.length() > 0));
        assertEquals(bucket, server.received("AndroidImage").get(0).params.get("key"));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A newly created LoginActivity must use the cached file as its back_image background,
        // which shows up as a BitmapDrawable.
        assertTrue(login.findViewById(R.id.back_image).getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void deviceReportSendsTheBoxValuesWhenTheServerAsksForThem() throws Exception {
        StandInServer server = TestSupport.server();
        // equip_message set to 100 is the server reply that asks for the device report. The
        // report's device id, token and phone come from the box values the test server serves.
        server.settings.put("equip_message", "100");
        start(true);

        // The report is sent asynchronously. is_vip is 1 because start(true) stored the VIP flag.
        assertTrue(TestSupport.waitFor(() -> !server.received("putDevicePhone").isEmpty()));
        Map<String, String> report = server.received("putDevicePhone").get(0).params;
        assertEquals("box-0001", report.get("device_id"));
        assertEquals("token-0001", report.get("token"));
        assertEquals("13800000000", report.get("phone_no"));
        assertEquals("1", report.get("is_vip"));
        assertEquals("dev-42", report.get("user_id"));
    }

    @Test
    public void noDeviceReportUnlessTheServerAsks() throws Exception {
        StandInServer server = TestSupport.server();
        // power_one 100 makes the same reply start the promotion, whose end marks that the reply
        // was handled; the report would have asked the box for its urls a second time.
        server.settings.put("power_one", "100");
        start(false);

        // A joinActivity request shows the reply was fully handled, so the missing report below
        // cannot be explained by the report simply not having been sent yet.
        assertTrue(TestSupport.waitFor(() -> !server.received("joinActivity").isEmpty()));
        assertEquals(1, server.received("/box/urls").size());
        assertTrue(server.received("/box/value/deviceId").isEmpty());
        assertTrue(server.received("putDevicePhone").isEmpty());
    }
}
