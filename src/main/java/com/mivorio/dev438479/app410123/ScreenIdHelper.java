/*
 * Matches the activity's runtime class name against its own screen list; a subclass that is not
 * listed, or is listed under another name, gets -1.
 */
package com.mivorio.dev438479.app410123;

import java.util.Arrays;

/** A screen's id is its position among the app's screen classes, -1 when it is not listed. */
public final class ScreenIdHelper {
    private ScreenIdHelper() {
    }

    public static int getScreenId(MivorioActivity activity) {
        return Arrays.asList(activity.getParentClassNamesArray()).indexOf(activity.getClass().getName());
    }
}
