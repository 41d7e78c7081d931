/*
 * Reports, by SDK level, which wallpaper routes a device has, and starts the system's
 * ACTION_SET_WALLPAPER chooser.
 */
package com.mivorio.dev438479.app410123;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

/** The device's ways of setting a wallpaper, besides WallpaperManager itself. */
public final class WallpaperHelper {
    private WallpaperHelper() {
    }

    /** The "Set as" croppers work through WallpaperManager, which came with API 5. */
    public static boolean useSetAsChooser() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
    }

    /** The system's wallpaper picker came with live wallpapers in API 7. */
    public static boolean hasWallpaperPicker() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
    }

    public static void openWallpaperPicker(Activity activity) {
        // The intent is implicit, so the system picks the handler; no result is expected back.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
