/*
 * Drives the app's start under Robolectric and reports what happened as printed lines rather than
 * assertions. Sign-in settings reach the SDK as system properties, and StandInServer records each
 * request it gets for the closing dump. Waiting mixes real sleeps, which let worker threads
 * finish, with idling the main looper, which runs what those threads posted. Dialogs met on the
 * way are printed and dismissed so they cannot hold up the flow. Once the second screen has
 * settled, it reads that screen's web container, the latest toast and the values UserPrefs holds
 * after sign-in.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ixdarex.haochuan.jxtv.R;
import com.ixdarex.haochuan.jxtv.util.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/**
 * The start command's example: does the host's part, and no more. It starts the servers'
 * stand-in, gives the box its sign-in settings, launches the manifest's launcher activity, lets
 * time pass as on a box, follows into the next screen and prints what a person would see.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        setDefault("loginsdk.deviceId", "box-device-0001");
        setDefault("loginsdk.platformId", "platform-1");
        setDefault("loginsdk.templateId", "template-1");
        setDefault("loginsdk.server.AUTH", "http://license.example/license");
        // Set before the launch, so the value is in place for the first request the app sends.
        server.settings.put("equip_message", "100");

        android.content.Context context = RuntimeEnvironment.getApplication();
        // The manifest's launcher entry decides the first screen; setup() takes it through create,
        // start and resume before the loop begins.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName());

        Intent next = null;
        // At most 100 rounds; each sleeps 100 ms of real time and moves the looper clock 500 ms,
        // so it gives up after about 10 s real and 50 s of looper time.
        for (int i = 0; i < 100 && next == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog: " + shadowOf(dialog).getMessage());
                // Dismissed so that later rounds, which still get this same dialog as the latest,
                // skip it through the isShowing check.
                dialog.dismiss();
            }
            // Reading the next started activity consumes it, so the loop stops on the first screen
            // the launcher opened.
            next = shadowOf(screen).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("no next screen was opened");
        } else {
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            System.out.println("screen: " + screen.getClass().getSimpleName());
            // Only idle() here: posted work runs but the looper clock does not move, so no delayed
            // step of the second screen is forced.
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            FrameLayout container = screen.findViewById(R.id.webview_container);
            if (container != null && container.getChildCount() > 0) {
                // The cast expects the container's first child to be a WebView.
                System.out.println("H5 page: " + shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl());
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        System.out.println("stored user id: " + UserPrefs.getInstance().getUserId(context));
        System.out.println("stored MAC: " + UserPrefs.getInstance().getMac(context));
        System.out.println("VIP: " + UserPrefs.getInstance().isVip(context));
        System.out.println("requests the servers received:");
        for (StandInServer.Request request : server.received) {
            System.out.println("  " + request);
        }
    }

    /**
     * Sets a value only when it is absent, so a value given on the command line with -D wins.
     */
    private static void setDefault(String key, String value) {
        if (System.getProperty(key) == null) System.setProperty(key, value);
    }
}
