/*
 * Opens the photo screen at a given index and checks the page content, the toolbar menu, up
 * navigation, and how the caption state carries across pages. Each page's view is reached through
 * the adapter's fragment for that position.
 */
package com.mivorio.dev438479.app410123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Intent at(int index) {
        // This is the same extra the index screen puts on its intent when a thumbnail is tapped.
        return new Intent(RuntimeEnvironment.getApplication(), Gallery49698_Content.class).putExtra("index_position", index);
    }

    private static View page(Gallery49698_Content activity, int index) {
        // Reaches a page's view through the fragment the adapter gives for that position.
        return ((PhotoViewerFragment) activity.pagerAdapter.instantiateItem(activity.viewPager, index)).getView();
    }

    @Before
    public void emptyCache() {
        // The photo then comes from Glide alone, with no thumbnail placeholder.
        ReflectionHelpers.setStaticField(ImageCache.class, "instance", null);
    }

    @Test
    public void opensAtIndexShowingThatPhotoWithSetAsWallpaperAndUp() throws Exception {
        Gallery49698_Content activity = Robolectric.buildActivity(Gallery49698_Content.class, at(2)).setup().get();
        assertEquals(2, activity.viewPager.getCurrentItem());
        View page = page(activity, 2);
        final ImageView photo = page.findViewById(R.id.photo);
        // The photo is loaded in the background, so the test idles until the view has a drawable
        // before sampling its colour.
        Screens.idleUntil(() -> photo.getDrawable() != null);
        assertTrue(Screens.sameColour(Screens.assetColour(context, Screens.DIR + "blue.jpg"), Screens.centreColour(photo)));
        assertEquals("Blue", ((TextView) page.findViewById(R.id.title)).getText().toString());
        // Without saved state, captions start hidden.
        assertEquals(View.GONE, page.findViewById(R.id.caption).getVisibility());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        Menu menu = toolbar.getMenu();
        assertNotNull(menu.findItem(R.id.set_as_wallpaper));
        // The screen's menu offers Set as wallpaper but no captions toggle.
        assertNull(menu.findItem(R.id.captions));
        assertNotNull(toolbar.getNavigationIcon());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery49698.class.getName(), up.getComponent().getClassName());
        // Up starts the parent taken from MivorioActivity's screen list and finishes this screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void swipeMovesToNextPhotoAndPagesTakeTheCaptionState() {
        Bundle saved = new Bundle();
        // The restored state turns captions on before any page is built.
        saved.putBoolean("CaptionState", true);
        Gallery49698_Content activity = Robolectric.buildActivity(Gallery49698_Content.class, at(0)).setup(saved).get();
        assertEquals(View.VISIBLE, page(activity, 0).findViewById(R.id.caption).getVisibility());

        activity.viewPager.setCurrentItem(1, true);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, activity.viewPager.getCurrentItem());
        View page = page(activity, 1);
        assertEquals("Green", ((TextView) page.findViewById(R.id.title)).getText().toString());
        TextView caption = page.findViewById(R.id.caption);
        // The page built after the restore still shows its caption, with its text.
        assertEquals(View.VISIBLE, caption.getVisibility());
        assertEquals("A plain green placeholder photo.", caption.getText().toString());
        // Page 2 is kept ready beside the current page by the pager's default offscreen limit of
        // one, and it also carries the caption state.
        assertEquals(View.VISIBLE, page(activity, 2).findViewById(R.id.caption).getVisibility());
    }
}
