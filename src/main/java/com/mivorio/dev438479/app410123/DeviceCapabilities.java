/*
 * Reads the framework's own boolean resource for the wallpaper service through the system
 * Resources, so it needs no Context.
 */
package com.mivorio.dev438479.app410123;

import android.content.res.Resources;

/** What the device itself allows, read without a Context. */
public final class DeviceCapabilities {
    private DeviceCapabilities() {
    }

    /** True when the device's framework runs no wallpaper service, so wallpapers can't be set. */
    public static boolean isWallpaperDisabled() {
        Resources system = Resources.getSystem();
        // getIdentifier returns 0 when the framework has no such resource, and the method then
        // reports wallpapers as allowed.
        int id = system.getIdentifier("config_enableWallpaperService", "bool", "android");
        return id != 0 && !system.getBoolean(id);
    }
}
