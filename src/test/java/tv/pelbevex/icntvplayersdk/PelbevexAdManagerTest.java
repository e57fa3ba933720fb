/*
 * Tests PelbevexAdManager against ad entries written to a temporary JSON file whose path is put in
 * the adsdk.file system property, which AdSDK.getAD reads and filters by m_type. Each test
 * prepares the file and the image loader through useAdFile, initialises a manager, requests VOD
 * ads, and then checks the returned map and the summed ad duration. The first test covers the
 * before, pause and float entries. The second covers a repeated prefecture request, which keeps
 * only middle ads, and a cleared property, which gives an empty map.
 */
package tv.pelbevex.icntvplayersdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixdarex.haochuan.jxtv.TestSupport;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import tv.pelbevex.been.FloatADInfo;
import tv.pelbevex.vds.VideoDataService;

@RunWith(RobolectricTestRunner.class)
public class PelbevexAdManagerTest {
    /**
     * Holds four ad types with one material each. ad() sets m_mid to aid plus 10, so the before ad
     * has aid 11 and mid 21. The play times are 15, 8, 0 and 0. The float's m_ext gives start a:5,
     * interval b:60 and duration c:10, and d to g are its box on a 1920x1080 layout.
     */
    private static final String ADS = "[" + ad("before", 11, "", 31, "video", "pre.mp4", 15) + ","
            + ad("middle", 12, "", 32, "image", "mid.png", 8) + "," + ad("pause", 13, "", 33, "image", "pause.png", 0)
            + "," + ad("float", 14, "a:5|b:60|c:10|d:100|e:50|f:320|g:180", 34, "image", "float.png", 0) + "]";

    /**
     * Holds ads.json and is removed after each test, so each test writes its own file.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    @SuppressWarnings("unchecked")
    public void vodAdsComeBackAsBeforePauseAndFloatEntries() throws Exception {
        useAdFile();
        PelbevexAdManager manager = new PelbevexAdManager();
        // requestADInfo below relies on this init succeeding first.
        assertTrue(manager.initAdSdk(context, "http://ad.example/ad", "dev-42", "plat-1"));

        // An empty extend string asks for a first request. The middle entry is in the file but
        // does not come back, so the map has only three keys.
        Map<String, Object> ads = manager.requestADInfo(context, Constants.PLAY_MODEL_VOD, "", "col-1", "series-3", "prog-9",
                "5400", "", VideoDataService.getInstance());

        assertEquals(3, ads.size());
        // The map values are untyped, which is why the unchecked casts are suppressed.
        PelbevexAdManager.BeforeInfo before = ((List<PelbevexAdManager.BeforeInfo>) ads.get("before")).get(0);
        // The video path is now a VDS handle, which plays the ad.
        LinkedHashMap<String, String> played = new LinkedHashMap<String, String>();
        // startPlay resolves the handle into its definitions, and the ad's address sits under the
        // "*SD" key.
        VideoDataService.getInstance().startPlay(before.getMaterialInfo().m_filePath, played);
        assertEquals("http://ad.example/pre.mp4", played.get("*SD"));
        assertEquals(21, before.getM_mid());
        assertEquals(11, before.getM_aid());
        // 15 is the pre-roll's play time alone. Pause and float carry 0, and the middle ad is not
        // returned.
        assertEquals(15, manager.getAdDurationTotal());
        PelbevexAdManager.PauseInfo pause = ((List<PelbevexAdManager.PauseInfo>) ads.get("pause")).get(0);
        assertEquals("imageView", pause.getImageView().getTag());
        assertEquals(33, pause.getM_id());
        // The expected box is the m_ext values scaled to 320x470 and rounded: x
        // 100*320/1920≈16.7→17, y 50*470/1080≈21.8→22, w 320*320/1920≈53.3→53, h
        // 180*470/1080≈78.3→78.
        FloatADInfo floating = (FloatADInfo) ads.get("float");
        assertEquals("http://ad.example/float.png", floating.getPathurl());
        // Start, interval, duration, then x, y, w, h laid out for 1920x1080 on Robolectric's 320x470.
        assertEquals("5 60 10 17 22 53 78", floating.getStart() + " " + floating.getInterval() + " "
                + floating.getDuration() + " " + floating.getX() + " " + floating.getY() + " " + floating.getW()
                + " " + floating.getH());
    }

    @Test
    public void aPrefectureRepeatKeepsMiddleAdsAndNoAdFileGivesNone() throws Exception {
        useAdFile();
        PelbevexAdManager manager = new PelbevexAdManager();
        manager.initAdSdk(context, "http://ad.example/ad", "dev-42", "plat-1");
        // A prefecture id with isFirstRequestPrefectureAd=false marks a repeat. This drops the
        // before ad and keeps the middle one.
        Map<String, Object> ads = manager.requestADInfo(context, Constants.PLAY_MODEL_VOD, "", "col-1", "series-3", "prog-9", "5400",
                "prefectureId=7&isFirstRequestPrefectureAd=false", VideoDataService.getInstance());
        assertNull(ads.get("before"));
        assertEquals(1, ((List<?>) ads.get("middle")).size());
        // 8 is the middle ad's play time, the only one counted here.
        assertEquals(8, manager.getAdDurationTotal());

        // Without the property, AdSDK.getAD returns -1 before reading anything, so the manager
        // returns an empty map.
        System.clearProperty("adsdk.file");
        assertTrue(manager.requestADInfo(context, Constants.PLAY_MODEL_VOD, "", "col-1", "series-3", "prog-9", "5400", "",
                VideoDataService.getInstance()).isEmpty());
    }

    private static String ad(String type, int aid, String ext, int id, String kind, String file, int time) {
        return "{\"m_type\":\"" + type + "\",\"m_info\":[{\"m_aid\":" + aid + ",\"m_mid\":" + (aid + 10)
                + ",\"m_ext\":\"" + ext + "\",\"m_material\":[{\"m_id\":" + id + ",\"m_type\":\"" + kind
                + "\",\"m_filePath\":\"http://ad.example/" + file + "\",\"m_playTime\":" + time + "}]}]}";
    }

    /** The ad file, and the image loader as the player sets it up before asking for ads. */
    private void useAdFile() throws Exception {
        TestSupport.server();
        // The image loader is set up before any request, because the pause entry builds an image
        // view.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        File file = temp.newFile("ads.json");
        Files.write(file.toPath(), ADS.getBytes(StandardCharsets.UTF_8));
        // Set last, so the property only ever names a file that is already written.
        System.setProperty("adsdk.file", file.getPath());
    }
}
