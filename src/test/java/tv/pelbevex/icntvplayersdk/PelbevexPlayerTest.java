/*
 * Tests PelbevexPlayer's licence check and VideoPlayer's playback under Robolectric, each test
 * starting from TestSupport.server(). Player callbacks arrive on player threads and append strings
 * to events, while the test thread polls with TestSupport.waitFor. The PelbevexPlayer tests read
 * the request StandInServer received on /license and the refusal that follows. The VideoPlayer
 * tests register an address with VideoDataService to get a handle, and give ShadowMediaPlayer
 * media info or an exception for it. Each player is released and waited on, so the shared
 * semaphores in Constants are back in place for the next test.
 */
package tv.pelbevex.icntvplayersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.FrameLayout;

import com.ixdarex.haochuan.jxtv.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.StandInServer;
import tv.pelbevex.been.PelbevexPlayerInfo;
import tv.pelbevex.vds.VideoDataService;

@RunWith(RobolectricTestRunner.class)
public class PelbevexPlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written from player threads and read from the test thread, hence a copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    @Test
    public void theLicenceServerRefusesAndThePlayerReportsItWithoutPlaying() throws Exception {
        StandInServer server = TestSupport.server();
        FrameLayout frame = new FrameLayout(context);
        // The constructor starts the check itself, so no reference is kept.
        new PelbevexPlayer(context, frame, info("program"), callback());

        assertTrue(TestSupport.waitFor(() -> !events.isEmpty()));
        // The refusal arrives as a single error with code 123456, extra 0 and the licence server's
        // message.
        assertEquals("error 123456 0 授权失败：应用未获授权", events.get(0));
        StandInServer.Request check = server.received("/license").get(0);
        assertEquals("license.example", check.host);
        // With type "program", the id sent is the program id prog-9. The map lists appId, id, type
        // and deviceId in that order.
        assertEquals("{appId=YOUR_APP_ID, id=prog-9, type=program, deviceId=dev-42}", check.params.toString());
        // A refused player adds no view to the frame.
        assertEquals(0, frame.getChildCount());
        assertEquals(1, events.size());
    }

    @Test
    public void theCheckTypeChoosesTheIdAndOnlyKnownTypesWithSignInValuesAreChecked() throws Exception {
        StandInServer server = TestSupport.server();
        new PelbevexPlayer(context, new FrameLayout(context), info("programset"), callback());
        assertTrue(TestSupport.waitFor(() -> !events.isEmpty()));
        // With type "programset", the id sent is the program list id series-3.
        assertEquals("series-3", server.received("/license").get(0).params.get("id"));

        // Resets state so the zero counts below cover only the two players created after this
        // point.
        server.resetSettings();
        events.clear();
        // An unknown check type sends no request. idleWorker makes sure the control thread has run
        // before the count is checked.
        idleWorker(new PelbevexPlayer(context, new FrameLayout(context), info("other"), callback()));
        // Without this sign-in value, even a "program" check sends nothing.
        System.clearProperty("loginsdk.deviceId");
        idleWorker(new PelbevexPlayer(context, new FrameLayout(context), info("program"), callback()));
        assertEquals(0, server.received("/license").size());
        assertTrue(events.isEmpty());
    }

    @Test
    public void aRefusedPlayerGivesBackNoUnitPermitOnRelease() throws Exception {
        TestSupport.server();
        // The permit count is taken first, so a refused player's release is shown to add or remove
        // nothing.
        int permits = Constants.mSemaphoreUnit.availablePermits();
        PelbevexPlayer player = new PelbevexPlayer(context, new FrameLayout(context), info("program"), callback());
        assertTrue(TestSupport.waitFor(() -> !events.isEmpty()));

        player.release();
        assertTrue(TestSupport.waitFor(() -> !player.isAlive()));
        assertEquals(permits, Constants.mSemaphoreUnit.availablePermits());
    }

    @Test
    public void aSurfaceCreatedAgainDoesNotSetTheProgramUpAgain() throws Exception {
        TestSupport.server();
        PelbevexPlayerInfo info = info("program");
        PelbevexPlayer player = new PelbevexPlayer(context, new FrameLayout(context), info, callback());
        assertTrue(TestSupport.waitFor(() -> !events.isEmpty()));

        // Behind the refusal, the surface comes, goes (app in the background) and comes back.
        player.mSurfaceHolderCallback.surfaceCreated(null);
        player.mSurfaceHolderCallback.surfaceDestroyed(null);
        player.mSurfaceHolderCallback.surfaceCreated(null);
        // mThreadHandler runs posts in order, so once this latch fires, the work the surface
        // callbacks queued has been handled.
        CountDownLatch done = new CountDownLatch(1);
        player.mThreadHandler.post(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));

        LinkedHashMap<String, String> played = new LinkedHashMap<String, String>();
        // The play URL still resolves to the one original address, which shows the repeated
        // surfaceCreated did not register the program again.
        VideoDataService.getInstance().startPlay(info.getPlayUrl(), played);
        assertEquals("{*SD=http://media.example/film.m3u8}", played.toString());
        player.release();
        assertTrue(TestSupport.waitFor(() -> !player.isAlive()));
    }

    @Test
    public void theVideoPlayerPlaysAVdsHandleToPreparedAndCompletion() throws Exception {
        TestSupport.server();
        String url = "http://media.example/film.m3u8";
        // A 3000 ms video with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        StringBuffer handle = new StringBuffer();
        // addProgram writes the handle VideoPlayer takes into the StringBuffer.
        VideoDataService.getInstance().addProgram(url, VideoDataService.PROGRAM_TYPE_DIRECT, handle);

        // No holder: a Robolectric SurfaceView's holder has no Surface (getSurface() is null).
        VideoPlayer player = new VideoPlayer(context, handle.toString(), callback(), null, 0);

        // onPrepared reports the handle's definitions, here the single *SD address.
        assertTrue(TestSupport.waitFor(() -> events.contains("prepared {*SD=" + url + "}")));
        assertTrue(TestSupport.waitFor(player::isPlaying));
        assertEquals(3000, player.getDuration());
        assertTrue(TestSupport.waitFor(() -> {
            // Each poll moves the main looper's clock on 500 ms, so the shadow playback reaches
            // the end of its 3000 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return events.contains("completion");
        }));
        release(player);
    }

    @Test
    public void aHandleVdsDoesNotKnowIsReportedAsACdnFailure() throws Exception {
        TestSupport.server();
        // A handle VDS never issued is reported as error 10001 with extra 0 and no message.
        VideoPlayer player = new VideoPlayer(context, "vds-handle-999", callback(), null, 0);

        assertTrue(TestSupport.waitFor(() -> !events.isEmpty()));
        release(player);
        // Checked after release, so no second event may follow the error.
        assertEquals("[error 10001 0 null]", events.toString());
    }

    @Test
    public void anAddressThePlayerCannotOpenIsReportedAsAnError() throws Exception {
        TestSupport.server();
        String url = "http://media.example/gone.m3u8";
        // setDataSource for this address throws, and the player reports it the same way as an
        // unknown handle.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("404"));
        StringBuffer handle = new StringBuffer();
        VideoDataService.getInstance().addProgram(url, VideoDataService.PROGRAM_TYPE_DIRECT, handle);

        VideoPlayer player = new VideoPlayer(context, handle.toString(), callback(), null, 0);

        assertTrue(TestSupport.waitFor(() -> !events.isEmpty()));
        release(player);
        assertEquals("[error 10001 0 null]", events.toString());
    }

    @Test
    public void aDefinitionThatCannotBeOpenedIsReportedAndTheNextStillReportsItsEnd() throws Exception {
        TestSupport.server();
        String url = "http://media.example/film.m3u8", gone = "http://media.example/film-hd.m3u8";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addException(DataSource.toDataSource(gone), new IOException("404"));
        StringBuffer handle = new StringBuffer();
        VideoDataService.getInstance().addProgram(url, VideoDataService.PROGRAM_TYPE_DIRECT, handle);
        VideoPlayer player = new VideoPlayer(context, handle.toString(), callback(), null, 0);
        // Waits for the first definition to be prepared before switching.
        assertTrue(TestSupport.waitFor(() -> player.isPrepared() && !events.isEmpty()));

        // The failing definition gives error 10001, and switching back to the working one still
        // plays to completion.
        player.setDataSource(gone);
        assertTrue(TestSupport.waitFor(() -> events.contains("error 10001 0 null")));
        player.setDataSource(url);
        assertTrue(TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return events.contains("completion");
        }));
        release(player);
    }

    /** Releases the player and waits until it has given back the VDS permit its play took. */
    private static void release(VideoPlayer player) throws Exception {
        player.release();
        // mSemaphoreEnd is back to one permit once the released player has finished.
        assertTrue(TestSupport.waitFor(() -> Constants.mSemaphoreEnd.availablePermits() == 1));
    }

    /** Waits until the player's control thread has handled what was queued so far. */
    private static void idleWorker(PelbevexPlayer player) throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The handler runs posts in order, so once the flag is set, everything queued before it
        // has run.
        player.mThreadHandler.post(() -> done.set(true));
        assertTrue(TestSupport.waitFor(done::get));
    }

    /**
     * Builds an info with the checked type, program id prog-9 and list id series-3, which the
     * licence request reports.
     */
    private static PelbevexPlayerInfo info(String checkType) {
        PelbevexPlayerInfo info = new PelbevexPlayerInfo();
        info.setPlayUrl("http://media.example/film.m3u8");
        info.setApp_id("YOUR_APP_ID");
        info.setCheckType(checkType);
        info.setProgramID("prog-9");
        info.setProgramListID("series-3");
        return info;
    }

    /**
     * Records the prepared, completion, timeout and error callbacks as strings and ignores the
     * buffer events.
     */
    private iPelbeVexPlayInterface callback() {
        return new iPelbeVexPlayInterface() {
            public void onPrepared(LinkedHashMap<String, String> definitions) { events.add("prepared " + definitions); }
            public void onCompletion() { events.add("completion"); }
            public void onTimeout() { events.add("timeout"); }
            public void onError(int what, int extra, String message) { events.add("error " + what + " " + extra + " " + message); }
            public void onBufferStart(String message) { }
            public void onBufferEnd(String message) { }
        };
    }
}
