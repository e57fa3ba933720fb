/*
 * Drives PlayerActivity and PlayerThread under Robolectric with ShadowMediaPlayer. setUp uses
 * reflection to replace the activity's mTestUrls with its first address followed by SECOND, each
 * given five minutes of media. It records every shadow player in creation order, so state(i) reads
 * the i-th one. The tests cover the resolution list, key handling, seeking, switching, moving on
 * after completion, VDS forgetting the program, and PlayerThread's stop and error reporting.
 * tearDown ends the activity and joins the player threads.
 */
package tv.pelbevex.vds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;

import com.ixdarex.haochuan.jxtv.R;
import com.ixdarex.haochuan.jxtv.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private static final String SECOND = "http://media.example/second.m3u8";
    /**
     * Filled by the create listener from player threads, so indexes follow creation order.
     */
    private final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<ShadowMediaPlayer>();
    private ActivityController<PlayerActivity> controller;
    private String first;

    /** The activity with a second URL after its own one, each a 5-minute video. */
    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        controller = Robolectric.buildActivity(PlayerActivity.class);
        // mTestUrls is replaced before setup, so onCreate already sees the two addresses.
        Field urls = PlayerActivity.class.getDeclaredField("mTestUrls");
        urls.setAccessible(true);
        first = ((String[]) urls.get(controller.get()))[0];
        urls.set(controller.get(), new String[] {first, SECOND});
        for (String url : new String[] {first, SECOND}) {
            // 300000 ms is five minutes with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(300000, 0));
        }
    }

    /** Waits for the player threads to end: the next test's reset would drop a stop still queued. */
    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        // Each PlayerThread is given up to 5 s to end. A thread still running carries on past the
        // wait.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof PlayerThread) thread.join(5000);
        }
    }

    @Test
    public void playsTheDefaultResolutionAndFollowsKeysListAndCompletion() throws Exception {
        PlayerActivity activity = controller.setup().get();
        ListView list = (ListView) activity.findViewById(R.id.resolution_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("*SD", list.getAdapter().getItem(0));
        assertTrue(TestSupport.waitFor(() -> state(0) == State.STARTED));
        assertEquals(DataSource.toDataSource(first), players.get(0).getDataSource());
        // The toast reports the load time once playback starts.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("加载时长: "));

        // Centre pauses the player and menu resumes it. Right moves the position to at least
        // 240000 of the 300000 ms.
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(TestSupport.waitFor(() -> state(0) == State.PAUSED));
        key(activity, KeyEvent.KEYCODE_MENU);
        assertTrue(TestSupport.waitFor(() -> state(0) == State.STARTED));
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(TestSupport.waitFor(() -> activity.getCurrentPositionMillis() >= 240000));

        // Picking a resolution creates a second player and ends the first. The new player resumes
        // from the earlier position.
        list.performItemClick(null, 0, 0);
        assertTrue(TestSupport.waitFor(() -> state(1) == State.STARTED));
        assertEquals(State.END, state(0));
        assertTrue(players.get(1).getCurrentPositionRaw() >= 240000);

        // Moving on 10 s per poll plays out the remaining minute, after which a third player
        // starts the second address.
        assertTrue(runUntil(() -> state(2) == State.STARTED));
        assertEquals(DataSource.toDataSource(SECOND), players.get(2).getDataSource());
    }

    @Test
    public void noPlayerWhenVdsNoLongerKnowsTheNextProgram() throws Exception {
        PlayerActivity activity = controller.setup().get();
        ListView list = (ListView) activity.findViewById(R.id.resolution_list);
        assertTrue(TestSupport.waitFor(() -> state(0) == State.STARTED));
        // Another player leaving removes every VDS program, as PelbevexPlayer.quit() does.
        VideoDataService.getInstance().removeProgram();

        // Once VDS has no program, the list empties, the running player ends, no new player is
        // made and the duration reads 0.
        assertTrue(runUntil(() -> list.getAdapter().getCount() == 0));
        assertTrue(TestSupport.waitFor(() -> state(0) == State.END));
        assertEquals(1, players.size());
        assertEquals(0, activity.getMediaDurationMillis());
        // The keys must still return true with no player behind them.
        key(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        key(activity, KeyEvent.KEYCODE_MENU);
    }

    @Test
    public void stopEndsAPlayerStillWaitingForItsSurface() throws Exception {
        // A holder whose getSurface throws, as on a released surface, keeps the thread waiting for
        // a usable surface.
        SurfaceHolder released = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                throw new IllegalArgumentException("The surface has been released");
            }
        };
        PlayerThread thread = new PlayerThread(new SurfaceView(controller.setup().get()) {
            @Override
            public SurfaceHolder getHolder() {
                return released;
            }
        }, first, new Handler(Looper.getMainLooper()));
        // Stopping before any surface arrives must still let the thread finish within 5 s.
        thread.startPlayback(0);
        thread.stopPlayback();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void aSourceThatCannotBeSetIsReportedToTheUi() throws Exception {
        PlayerActivity activity = controller.setup().get();
        // The activity's own playback is stopped first, so only the new thread plays.
        activity.stopPlayback();
        ShadowMediaPlayer.addException(DataSource.toDataSource(SECOND), new IOException("unreachable"));
        List<Integer> messages = new CopyOnWriteArrayList<Integer>();
        PlayerThread thread = new PlayerThread((SurfaceView) activity.findViewById(R.id.surface_view), SECOND,
                new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what)));
        thread.startPlayback(0);
        boolean reported = TestSupport.waitFor(() -> messages.contains(PlayerThread.MSG_ON_ERROR));
        // The thread is stopped before the assertion, so it ends even when the report never came.
        thread.stopPlayback();
        assertTrue(reported);
    }

    /** Lets the videos play on, ten seconds at a time, until the condition holds. */
    private static boolean runUntil(Callable<Boolean> condition) throws Exception {
        return TestSupport.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return condition.call();
        });
    }

    private State state(int player) {
        // Gives null until that player exists, so waits can poll before it is created.
        return players.size() > player ? players.get(player).getState() : null;
    }

    private static void key(PlayerActivity activity, int code) {
        // onKeyDown must report each key as handled.
        assertTrue(activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code)));
    }
}
