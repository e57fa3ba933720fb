package tv.pelbevex.util;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import tv.pelbevex.been.AdInfos;

public class JsonParse {

    /**
     * The ad reply, a JSON array of AdInfos, into its list; null when it cannot be parsed.
     */
    public static List<AdInfos> parseAdInfo(String json) {
        try {
            return new Gson().fromJson(json, new TypeToken<List<AdInfos>>() {}.getType());
        } catch (Exception e) {
            Log.e("JsonParse", "parseAdInfo: " + e);
            return null;
        }
    }
}
