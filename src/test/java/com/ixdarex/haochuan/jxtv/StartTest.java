/*
 * Opens LoginActivity against StandInServer with the TestSupport settings and checks both ways
 * sign-in can end. Sign-in runs on worker threads, so each check goes through TestSupport.waitFor,
 * which idles the main looper between short real sleeps.
 */
package com.ixdarex.haochuan.jxtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.ixdarex.haochuan.jxtv.activity.LoginActivity;
import com.ixdarex.haochuan.jxtv.activity.MainActivity;
import com.ixdarex.haochuan.jxtv.util.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signsInAndOpensThePortalAfterTwoSeconds() throws Exception {
        TestSupport.server();
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A stored MAC marks sign-in as done; the stored user id is then the SDK device id that
        // TestSupport set.
        assertTrue(TestSupport.waitFor(() -> !UserPrefs.getInstance().getMac(login).isEmpty()));
        assertEquals("dev-42", UserPrefs.getInstance().getUserId(login));
        assertFalse(UserPrefs.getInstance().isVip(login));

        final Intent[] next = new Intent[1];
        assertTrue(TestSupport.waitFor(() -> {
            // Each round moves the looper clock 2 s, so the delayed start of MainActivity becomes
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            next[0] = shadowOf(login).getNextStartedActivity();
            return next[0] != null;
        }));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(TestSupport.waitFor(login::isFinishing));
    }

    @Test
    public void signInWithoutDeviceIdShowsTheFailureDialog() throws Exception {
        TestSupport.server();
        // Clearing the device id after TestSupport has set it makes the SDK's sign-in fail.
        System.clearProperty("loginsdk.deviceId");
        Robolectric.buildActivity(LoginActivity.class).setup();

        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // startsWith, because the dialog's message goes on after this prefix.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("验证失败：设备ID未设置"));
    }
}
