/*
 * Checks that two VOD log calls reach LogSDKManager as lines in the file named by the
 * LOGSDK_RECORDS environment variable. Only lines added during the test that contain
 * series-3,prog-9 are compared, with their fields and the play id they share.
 */
package tv.pelbevex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UploadVodLogClassTest {

    @Test
    public void vodRecordsReachTheLogSdkWithAllTheirFields() throws Exception {
        // The variable must be set, or the File constructor is given null.
        File file = new File(System.getenv("LOGSDK_RECORDS"));
        // Lines already in the file are skipped, so earlier runs cannot add matches.
        int before = lines(file).size();
        assertTrue(LogSDKManager.getInstance().sdkInit("http://log.example/log", "dev-42", "plat-1", "tpl-1",
                "4", "src"));
        UploadVodLogClass log = UploadVodLogClass.getInstance();
        // Set once, so both records carry the same play id.
        log.setPlayId();

        log.vodPlayLog201T4N12_PauseStart("series-3", "prog-9", 2.0f, "SD", 5400000L, 61000L, 0L);
        log.vodPlayLog201T4N3_VodEnd("series-3", "prog-9", 0f, "HD", 5400000L, 62000L, 1);

        List<String> records = new ArrayList<String>();
        List<String> all = lines(file);
        for (String line : all.subList(before, all.size())) {
            if (line.contains(",series-3,prog-9,")) records.add(line);
        }
        assertEquals(2, records.size());
        String playId = records.get(0).substring(records.get(0).lastIndexOf(',') + 1);
        // The play id is 13 digits, a dash and a number from 1000 to 9999.
        assertTrue(playId, playId.matches("\\d{13}-[1-9]\\d{3}"));
        assertEquals("upload 4 12,series-3,prog-9,1,1,5400000,61000,0," + playId, records.get(0));
        assertEquals("upload 4 3,series-3,prog-9,0,0,5400000,62000,1," + playId, records.get(1));
    }

    private static List<String> lines(File file) throws Exception {
        return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
    }
}
