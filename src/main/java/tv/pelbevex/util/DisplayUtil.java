/*
 * Scales positions from a 1920x1080 design to the real display, x by the ratio of widths and y by
 * the ratio of heights, rounding to the nearest pixel. The width and height variants reuse the x
 * and y rules. getExtendMap parses an ad's query-style extend string.
 */
package tv.pelbevex.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen sizes, and positions laid out for 1920x1080 scaled to this screen.
 */
public class DisplayUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int p1080AdapterX(Context context, int x) {
        // Example: on a 1280-pixel-wide screen, x = 960 gives 960 * 1280 / 1920 = 640.
        return Math.round(x * getScreenWidth(context) / 1920f);
    }

    public static int p1080AdapterY(Context context, int y) {
        return Math.round(y * getScreenHeight(context) / 1080f);
    }

    public static int p1080AdapterWidth(Context context, int width) {
        return p1080AdapterX(context, width);
    }

    public static int p1080AdapterHeigth(Context context, int height) {
        return p1080AdapterY(context, height);
    }

    /**
     * "name=value&name=value" into a map with lower-case names; null for a null string.
     */
    public static Map<String, String> getExtendMap(String extend) {
        if (extend == null) return null;
        Map<String, String> map = new HashMap<String, String>();
        for (String pair : extend.split("&")) {
            // The split is at the first "=", so a value can hold further "=" signs: "b==2" gives b
            // -> "=2".
            int split = pair.indexOf('=');
            // Pairs with no "=" or with an empty name are dropped; for a repeated name the last
            // pair wins, and "A=1" is stored under "a".
            if (split > 0) {
                map.put(pair.substring(0, split).trim().toLowerCase(), pair.substring(split + 1).trim());
            }
        }
        return map;
    }
}
