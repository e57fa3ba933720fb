/*
 * STAND-IN for the ad SDK (tv.pelbevex.adsdk.AdSDK), which cannot be had here. The ads come from
 * the JSON file that the setting adsdk.file (a system property) names: an array of
 * {"m_type", "m_info": [{"m_aid", "m_mid", "m_ext", "m_material": [...]}]}. getAD gives the entries
 * of the requested types; without the setting there are no ads. A local copy of a material is a
 * file of the same name in the storage folder given to init.
 */
package tv.pelbevex.adsdk;

import android.util.Log;

import org.json.JSONArray;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

public class AdSDK {
    private static final String TAG = "AdSDK";
    private static AdSDK instance;
    private String storagePath;

    public static synchronized AdSDK getInstance() {
        if (instance == null) {
            instance = new AdSDK();
        }
        return instance;
    }

    public boolean init(String appId, String deviceId, String platformId, String storagePath) {
        this.storagePath = storagePath;
        return true;
    }

    public int getAD(String types, String columnId, String seriesId, String position, String duration,
            String extend, StringBuffer result) {
        String path = System.getProperty("adsdk.file", "");
        if (path.isEmpty()) return -1;
        try {
            List<String> wanted = Arrays.asList(types.split(","));
            JSONArray all = new JSONArray(new String(Files.readAllBytes(new File(path).toPath()),
                    StandardCharsets.UTF_8));
            JSONArray chosen = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (wanted.contains(all.getJSONObject(i).optString("m_type"))) {
                    chosen.put(all.getJSONObject(i));
                }
            }
            result.append(chosen.toString());
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "getAD: " + e);
            return -1;
        }
    }

    public int getLocalAd(String url, StringBuffer localAddress) {
        if (storagePath == null || url == null) return -1;
        File local = new File(storagePath, url.substring(url.lastIndexOf('/') + 1));
        if (!local.isFile()) return -1;
        localAddress.append("file://").append(local.getAbsolutePath());
        return 0;
    }

    public void report(String retcode, String playStartTime, String preplayStartTime, String seriesId,
            String programId, String btype, String extend) {
        Log.i(TAG, "report " + retcode + "," + playStartTime + "," + preplayStartTime + "," + seriesId
                + "," + programId + "," + btype);
    }
}
