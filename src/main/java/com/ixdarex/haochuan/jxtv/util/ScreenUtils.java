/*
 * Reports the default display's pixel width and height and maps the reported density to a resource
 * bucket name. Medium-density screens get a bucket chosen by their resolution instead. One shared
 * instance is created lazily.
 */
package com.ixdarex.haochuan.jxtv.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {
    private Display display;
    private static ScreenUtils instance;

    public static ScreenUtils getInstance() {
        if (null == instance) {
            instance = new ScreenUtils();
        }

        return instance;
    }

    /**
     * Looks up the default display again on every call and caches it in the field, then reads its
     * size into a fresh Point.
     */
    public int getScreenWidth(Context context) {
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);
        return p.x;
    }

    public int getScreenHeight(Context context) {
        display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point p = new Point();
        display.getSize(p);
        return p.y;
    }

    /**
     * Returns a qualifier string such as "hdpi"; any densityDpi without a matching case falls
     * through to "xxhdpi".
     */
    public String getDensityBucket(Context context) {
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                return "ldpi";
            case DisplayMetrics.DENSITY_MEDIUM:
                // Some TV boxes report mdpi at 720p/1080p; pick the bucket by resolution
                int width = getScreenWidth(context);
                int height = getScreenHeight(context);
                // Only exact sizes match: an mdpi box reporting 1280x720 gets "xhdpi", while one
                // reporting 1366x768 stays "mdpi".
                if (width == 1280 && height == 720) {
                    return "xhdpi";
                } else if (width == 1920 && height == 1080) {
                    return "xxhdpi";
                }
                return "mdpi";
            case DisplayMetrics.DENSITY_HIGH:
                return "hdpi";
            case DisplayMetrics.DENSITY_XHIGH:
                return "xhdpi";
            case DisplayMetrics.DENSITY_XXHIGH:
                return "xxhdpi";
        }
        // Reached for densities such as tvdpi or xxxhdpi, which have no case above.
        return "xxhdpi";
    }
}
