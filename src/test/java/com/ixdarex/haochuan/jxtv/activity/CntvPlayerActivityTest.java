/*
 * Exercises CntvPlayerActivity under Robolectric, opening it with the extras the portal sends and
 * waiting for the licence refusal before doing anything else. Since playback never starts, most
 * tests drive the screen by calling its player callbacks and onKeyDown directly, and reach private
 * fields (player, trialTask, OttLoginUtil.instance) by reflection. The player works on its own
 * threads, so every wait goes through TestSupport.waitFor, and the @After method stops each opened
 * screen and waits for the player threads it started to end, so one test's threads cannot post
 * into the next. earlierThreads is captured when the test instance is built, which is what
 * separates this test's threads from older ones.
 */
package com.ixdarex.haochuan.jxtv.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixdarex.haochuan.jxtv.R;
import com.ixdarex.haochuan.jxtv.TestSupport;
import com.ixdarex.haochuan.jxtv.util.OttLoginUtil;
import com.ixdarex.haochuan.jxtv.util.UserPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import standin.StandInServer;
import tv.pelbevex.icntvplayersdk.PelbevexPlayer;
import tv.pelbevex.icntvplayersdk.VideoPlayer;
import tv.pelbevex.icntvplayersdk.iPelbeVexPlayInterface;
import tv.pelbevex.vds.VideoDataService;

/**
 * The playback screen as the portal opens it. The licence server always refuses, so the player
 * never plays: behind the refusal the screen is driven through its player callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class CntvPlayerActivityTest {
    /**
     * Replaced on each open(); errorReported and the request counts read whichever server the
     * latest open produced.
     */
    private StandInServer server;
    /**
     * Each controller made by open() is kept here so stopScreens can stop it.
     */
    private final List<ActivityController<CntvPlayerActivity>> screens = new ArrayList<>();
    /** Player threads that other test classes left behind. */
    private final Set<Thread> earlierThreads = new HashSet<>(Thread.getAllStackTraces().keySet());

    /**
     * Tests pass "2" for a paid program and "1" for a free one; examineId is the id the licence
     * request carries.
     */
    private static Intent extras(String isFee) {
        return new Intent(RuntimeEnvironment.getApplication(), CntvPlayerActivity.class)
                .putExtra("url", "http://cdn.example/vod/p-7.m3u8").putExtra("title", "总决赛 第一局")
                .putExtra("sourceId", "s-1").putExtra("isFee", isFee).putExtra("examineId", "p-7")
                .putExtra("examineStatus", "10").putExtra("examineType", "program");
    }

    /**
     * Gives "" when there is no dialog, so startsWith checks can poll before any dialog exists.
     */
    private static String message(AlertDialog dialog) {
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Waits until the licence refusal of the screen's newest player is fully shown. It comes on
     * the player's own thread, and the dialog is the latest one only once show() has returned.
     */
    private static void awaitRefusalAfter(final AlertDialog earlier) throws Exception {
        // Checked by identity against the dialog seen before setup, so a refusal left over from an
        // earlier open is not taken for this one.
        assertTrue(TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != earlier
                && message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("播放错误：")));
    }

    /** Stops the screens, so their players release and their threads end before the next test. */
    @After
    public void stopScreens() throws Exception {
        // Only pause and stop: stopping is what releases the players, and their threads must end
        // before the next test starts.
        for (ActivityController<CntvPlayerActivity> screen : screens) screen.pause().stop();
        awaitPlayerThreadsEnded();
    }

    private void awaitPlayerThreadsEnded() throws Exception {
        // Matches the player's thread names, leaves out any thread that existed when the test
        // instance was built, and fails after about 10 s.
        assertTrue(TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().matches("VodPlayerControlThread|mVideoPlayerAsyncOpt.thread")
                        && !earlierThreads.contains(thread))));
    }

    /** Live helper threads that the screen started during this test. */
    private long screenThreads() {
        // Counts this test's threads whose bottom stack frame is in CntvPlayerActivity or one of
        // its inner classes; a thread with an empty stack trace is not counted.
        return Thread.getAllStackTraces().entrySet().stream().filter(t -> !earlierThreads.contains(t.getKey())
                && t.getValue().length > 0 && t.getValue()[t.getValue().length - 1].getClassName()
                .startsWith(CntvPlayerActivity.class.getName())).count();
    }

    /** A fresh process: nobody has signed in yet. */
    private static void forgetSignIn() throws Exception {
        // Clears the singleton through reflection, so the next getInstance makes a fresh object
        // whose ids are all "".
        Field instance = OttLoginUtil.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Opens the screen and waits until the licence refusal has been shown. */
    private CntvPlayerActivity open(String isFee) throws Exception {
        // Each open resets the server settings and the sign-in properties before the screen
        // starts.
        server = TestSupport.server();
        ActivityController<CntvPlayerActivity> screen = Robolectric.buildActivity(CntvPlayerActivity.class, extras(isFee));
        screens.add(screen);
        // Taken before setup, since the refusal can come while setup is still running.
        AlertDialog earlier = ShadowAlertDialog.getLatestAlertDialog();
        screen.setup();
        awaitRefusalAfter(earlier);
        return screen.get();
    }

    private static boolean trialStarted(CntvPlayerActivity player) throws Exception {
        // A non-null trialTask is the only sign the tests use that the trial timer was started.
        Field trial = CntvPlayerActivity.class.getDeclaredField("trialTask");
        trial.setAccessible(true);
        return trial.get(player) != null;
    }

    private static View endDialogButton(CntvPlayerActivity player, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first lets a pending fragment transaction commit; null means the end dialog is
        // not showing, which continueReplaysOnlyAfterCompletion relies on.
        DialogFragment end = (DialogFragment) player.getFragmentManager().findFragmentByTag("VideoEndDialog");
        return end == null || end.getDialog() == null ? null : end.getDialog().findViewById(id);
    }

    private boolean errorReported(String cause) {
        // Every addError report the screen sent; its error_message parameter holds the cause text.
        for (StandInServer.Request report : server.received("addError")) {
            if (report.params.get("error_message").contains(cause)) return true;
        }
        return false;
    }

    @Test
    public void opensSignsInAndReportsTheLicenceRefusal() throws Exception {
        // With the sign-in forgotten the screen has to sign in itself, which the device id check
        // below confirms.
        forgetSignIn();
        CntvPlayerActivity player = open("2");

        assertEquals("总决赛 第一局", ((TextView) player.findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, player.findViewById(R.id.pay_notice).getVisibility());
        ImageView loading = (ImageView) player.findViewById(R.id.loading_animation);
        assertTrue(((AnimationDrawable) loading.getDrawable()).isRunning());
        assertEquals("dev-42", OttLoginUtil.getInstance().getDeviceId());
        // substring(5) drops the five-character "播放错误：" prefix and leaves the licence server's
        // reason.
        assertEquals("授权失败：应用未获授权", message(ShadowAlertDialog.getLatestAlertDialog()).substring(5));
        // The licence request carries the examineId extra "p-7" as its id.
        assertEquals("p-7", server.received("/license").get(0).params.get("id"));
        assertTrue(TestSupport.waitFor(() -> errorReported("SDK鉴权失败")));

        // At 2.9 s the bars are still up; the extra 100 ms reaches the 3 s auto-hide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.VISIBLE, player.findViewById(R.id.top_bar).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Polled, since the hide is posted from a helper thread rather than run at once.
        assertTrue(TestSupport.waitFor(() -> player.findViewById(R.id.top_bar).getVisibility() == View.GONE));
        assertEquals(View.GONE, player.findViewById(R.id.bottom_bar).getVisibility());

        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(player::isFinishing)); // the refusal came on the player's thread
    }

    @Test
    public void failedSignInOffersOnlyExitAndAsksNoLicence() throws Exception {
        forgetSignIn();
        StandInServer server = TestSupport.server();
        // Cleared after TestSupport set it, so the screen's own sign-in fails.
        System.clearProperty("loginsdk.deviceId");
        CntvPlayerActivity player = Robolectric.buildActivity(CntvPlayerActivity.class, extras("2")).setup().get();

        assertTrue(TestSupport.waitFor(() -> message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("抱歉!播放器初始化失败")));
        // The negative button is the only choice offered, and it closes the screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(TestSupport.waitFor(player::isFinishing));
        // A failed sign-in stops the screen before any licence request is sent.
        assertTrue(server.received("/license").isEmpty());
    }

    @Test
    public void preparedStartsTheTrialOnlyForNonVipPaidPrograms() throws Exception {
        CntvPlayerActivity paid = open("2");
        // Called directly, since the refused player never prepares on its own.
        paid.onPrepared(new LinkedHashMap<String, String>());
        // The player never got prepared, so its duration is 0.
        assertEquals(0, ((SeekBar) paid.findViewById(R.id.seek_bar)).getMax());
        assertEquals("00:00", ((TextView) paid.findViewById(R.id.time_total)).getText().toString());
        assertEquals(View.GONE, paid.findViewById(R.id.loading).getVisibility());
        assertTrue(trialStarted(paid));

        CntvPlayerActivity free = open("1");
        free.onPrepared(new LinkedHashMap<String, String>());
        assertEquals(View.INVISIBLE, free.findViewById(R.id.pay_notice).getVisibility());
        assertFalse(trialStarted(free));

        // Stored through UserPrefs, so the next open sees a VIP user and skips the trial on a paid
        // program.
        UserPrefs.getInstance().setVip(RuntimeEnvironment.getApplication(), true);
        CntvPlayerActivity vip = open("2");
        vip.onPrepared(new LinkedHashMap<String, String>());
        assertFalse(trialStarted(vip));
    }

    @Test
    public void theTrialEndsAPaidProgramPlayedPast30sWithResult3() throws Exception {
        CntvPlayerActivity paid = open("2");
        // Behind the refused check, the screen's player is given a film that plays.
        String url = "http://media.example/trial.m3u8";
        // Registers the URL with ShadowMediaPlayer: 600000 ms long, no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
        StringBuffer handle = new StringBuffer();
        // addProgram fills handle with the id that the VideoPlayer constructor takes.
        VideoDataService.getInstance().addProgram(url, VideoDataService.PROGRAM_TYPE_DIRECT, handle);
        // The proxy listener returns null from every method, which is enough since all of them
        // return void.
        VideoPlayer film = new VideoPlayer(paid, handle.toString(), (iPelbeVexPlayInterface) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {iPelbeVexPlayInterface.class}, (p, m, a) -> null), null, 0);
        Field player = CntvPlayerActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        Field video = PelbevexPlayer.class.getDeclaredField("mVideoPlayer");
        video.setAccessible(true);
        // Puts the playing film in place of the refused player's internal VideoPlayer, so the
        // screen's polling reads real positions.
        video.set(player.get(paid), film);
        assertTrue(TestSupport.waitFor(() -> film.isPlaying() && film.getDuration() > 0));

        paid.onPrepared(new LinkedHashMap<String, String>());
        // The seek bar's maximum is the film's 600000 ms duration, once the screen is prepared
        // with a real film.
        assertEquals(600000, ((SeekBar) paid.findViewById(R.id.seek_bar)).getMax());
        // Playback time passes until the polled position reaches 31 s (position / 1000 > 30).
        assertTrue(TestSupport.waitFor(() -> {
            // The clock moves only while the position is below 31000 ms; 31000 / 1000 = 31 is past
            // the 30 s trial limit, and after that the test waits for the screen to react.
            if (film.getCurrentPosition() < 31000) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return paid.isFinishing();
        }));
        // Result 3 is the code the end of a trial finishes with.
        assertEquals(3, shadowOf(paid).getResultCode());
        assertNull(video.get(player.get(paid))); // released by the trial's end
    }

    @Test
    public void backOpensTheEndDialogWhoseExitFinishesWithResult3() throws Exception {
        CntvPlayerActivity player = open("2");

        // The first BACK is handled and opens the end dialog; a second press while that dialog
        // shows is not handled by the screen.
        assertTrue(player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Exit in the end dialog finishes at once with the same result 3 as a trial that runs out.
        endDialogButton(player, R.id.exit).performClick();

        assertTrue(player.isFinishing());
        assertEquals(3, shadowOf(player).getResultCode());
    }

    @Test
    public void continueReplaysOnlyAfterCompletion() throws Exception {
        CntvPlayerActivity player = open("2");

        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Before completion, continue only closes the dialog; the null check below shows it is
        // gone.
        endDialogButton(player, R.id.continue_watch).performClick();
        assertNull(endDialogButton(player, R.id.continue_watch));

        // After completion the end dialog offers continue again, and pressing it replays the
        // program.
        player.onCompletion();
        AlertDialog firstRefusal = ShadowAlertDialog.getLatestAlertDialog();
        endDialogButton(player, R.id.continue_watch).performClick();

        awaitRefusalAfter(firstRefusal);
        // Two licence requests: one from the first open and one from the replay, while the screen
        // stays open.
        assertEquals(2, server.received("/license").size());
        assertFalse(player.isFinishing());
    }

    @Test
    public void timeoutShowsTheTimeoutDialogAndToast() throws Exception {
        CntvPlayerActivity player = open("2");

        // Called directly on the main thread, so the dialog and toast exist as soon as it returns.
        player.onTimeout();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("超时", shadowOf(dialog).getTitle().toString());
        assertEquals("视频超时,退出", ShadowToast.getTextOfLatestToast());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(TestSupport.waitFor(player::isFinishing));
    }

    @Test
    public void cdnErrorIsShownAndReportedByName() throws Exception {
        CntvPlayerActivity player = open("2");

        // The dialog shows the message it was given, while the report names the error type and
        // value: what 10001 and extra 7 give the text checked below.
        player.onError(10001, 7, "调度失败");

        assertEquals("播放错误：调度失败", message(ShadowAlertDialog.getLatestAlertDialog()));
        assertTrue(TestSupport.waitFor(() -> errorReported("错误类型:10001; 错误值:7; 错误消息:CDN视频源调度失败")));
    }

    @Test
    public void dpadSeekShowsTheBarsUntilTheSeekLandsAndDownHidesThem() throws Exception {
        CntvPlayerActivity player = open("2");
        View bottomBar = player.findViewById(R.id.bottom_bar);

        // DOWN with the bars already hidden leaves them hidden.
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(View.GONE, bottomBar.getVisibility());

        // A seek press shows the bars, and they hide again 2 s after the seek lands.
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        assertTrue(TestSupport.waitFor(() -> bottomBar.getVisibility() == View.GONE)); // 2 s later

        player.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        assertEquals(View.VISIBLE, bottomBar.getVisibility());
        // CENTRE on a player that is not playing resumes it: pause icon, bars hidden.
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(View.GONE, bottomBar.getVisibility());
    }

    @Test
    public void closedWithinThreeSecondsTheLateAutoHideIsSkipped() throws Exception {
        server = TestSupport.server();
        AlertDialog earlier = ShadowAlertDialog.getLatestAlertDialog();
        // A free program, destroyed before its 3 s auto-hide is due.
        ActivityController<CntvPlayerActivity> screen = Robolectric.buildActivity(CntvPlayerActivity.class, extras("1")).setup();
        awaitRefusalAfter(earlier);
        screen.pause().stop().destroy();

        // Makes the late auto-hide due after destroy; reaching the end without an exception is
        // what passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // The screen's helper threads have to end on their own once the screen is gone.
        assertTrue(TestSupport.waitFor(() -> screenThreads() == 0));
        shadowOf(Looper.getMainLooper()).idle(); // the hide posted by the ended thread
    }

    @Test
    public void noTickOrHelperThreadOutlivesTheHiddenBars() throws Exception {
        CntvPlayerActivity player = open("1");
        TextView time = (TextView) player.findViewById(R.id.time_current);
        // A seek press while the bars are shown; the seek lands 2 s later and hides them.
        player.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertTrue(TestSupport.waitFor(() -> player.findViewById(R.id.bottom_bar).getVisibility() == View.GONE));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000)); // the auto-hide

        assertTrue(TestSupport.waitFor(() -> screenThreads() == 0));
        shadowOf(Looper.getMainLooper()).idle();
        // A marker text: any tick still running would overwrite it.
        time.setText("--");
        // Real time for a tick thread to post, then idle to run whatever it posted.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("--", time.getText().toString());
    }

    @Test
    public void comingBackAfterLeavingPlaysTheProgramAgain() throws Exception {
        open("1");
        AlertDialog firstRefusal = ShadowAlertDialog.getLatestAlertDialog();

        // Leaving the screen is pause plus stop, which releases its player.
        screens.get(0).pause().stop();
        awaitPlayerThreadsEnded(); // the refusal dialog belongs to the released player's thread
        // Coming back plays the program again, which sends a second licence request and brings a
        // second refusal.
        screens.get(0).restart().resume();

        awaitRefusalAfter(firstRefusal);
        assertEquals(2, server.received("/license").size());
    }
}
