package com.ixdarex.haochuan.jxtv.util;

import android.content.Context;

import java.io.File;

/**
 * Where the downloaded splash image of one density bucket is kept, in the app's own storage.
 */
public class ImageCachePath {
    private static ImageCachePath instance;

    public static ImageCachePath getInstance() {
        if (null == instance) {
            instance = new ImageCachePath();
        }

        return instance;
    }

    public String getPath(Context context, String bucket) {
        return new File(context.getFilesDir(), "splash_" + bucket + ".jpg").getPath();
    }
}
