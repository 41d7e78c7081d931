/*
 * One placement value.
 */
package com.mivorio.dev438479.app410123.ads;

/** Stand-in for the ad network's placements (stubs/): where in the app a banner shows. */
public enum AdPlacements {
    CONTENT
}
