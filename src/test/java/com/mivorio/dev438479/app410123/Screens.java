/*
 * Helpers the Robolectric tests use to drive the app's screens. They find a grid cell, pump the
 * main looper until background decoding lands, and open a context menu and pick an item the way a
 * long press would. They also sample the centre pixel of a drawn view and of a bundled photo asset
 * so the two can be compared within a small tolerance.
 */
package com.mivorio.dev438479.app410123;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.InputStream;
import java.util.concurrent.Callable;

/** What the tests do as a user would: wait for the screen, long-press, look at colours. */
final class Screens {
    /** Where the photo assets lie. */
    static final String DIR = "Gallery49698/gallery_410123_438479_49698/";

    private Screens() {
    }

    /** The grid cell of the index-th photo on the index screen. */
    static View thumbnail(Activity activity, int index) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // index must be a bound cell or this throws NullPointerException.
        return recycler.findViewHolderForAdapterPosition(index).itemView;
    }

    /** Idles the main looper until the condition holds; thumbnails and photos decode on other threads. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each pause, so nothing idles if it already holds. The
        // loop allows at most 500 rounds of 10 ms, about five seconds, and then returns quietly,
        // so callers must still assert the condition themselves.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A long press on view: its context menu is built and the item at index chosen. */
    static MenuItem chooseFromContextMenu(Activity activity, View view, int index) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        view.createContextMenu(menu);
        MenuItem item = menu.getItem(index);
        // Dispatching with FEATURE_CONTEXT_MENU routes the choice to the activity's
        // onContextItemSelected. The idle that follows runs whatever that handler posted.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
        shadowOf(Looper.getMainLooper()).idle();
        return item;
    }

    static int centreColour(ImageView view) {
        // Width and height are the laid-out size, so the view must already be measured; a zero
        // size makes createBitmap throw.
        Bitmap pixels = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(pixels));
        return pixels.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    static int assetColour(Context context, String path) throws Exception {
        AssetFileDescriptor fd = context.getAssets().openFd(path);
        try (InputStream in = fd.createInputStream()) {
            Bitmap photo = BitmapFactory.decodeStream(in);
            // This samples the same relative point as centreColour, so a photo scaled to fit keeps
            // its centre colour comparable.
            return photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        }
    }

    /** JPEG colours come back a step or two off after scaling. */
    static boolean sameColour(int expected, int actual) {
        // Shifts 0, 8 and 16 check blue, green and red; alpha is never compared. For example,
        // 0xFF102030 against 0xFF182830 differs by 0, 8 and 8 and passes, while a difference of 9
        // fails.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) > 8) {
                return false;
            }
        }
        return true;
    }
}
