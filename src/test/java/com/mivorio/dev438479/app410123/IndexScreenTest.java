/*
 * Checks the index screen and the thumbnail pipeline under Robolectric with native graphics, so
 * decoded bitmaps have real pixels to compare. Each test first resets the ImageCache singleton.
 * Where a screen is needed, the test launches it through the manifest's launcher intent and waits
 * with Screens.idleUntil for the background decodes to land.
 */
package com.mivorio.dev438479.app410123;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IndexScreenTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void emptyCache() {
        // Clears the private singleton by reflection so that each test builds its cache anew and
        // every thumbnail is actually decoded.
        ReflectionHelpers.setStaticField(ImageCache.class, "instance", null);
    }

    private Gallery49698 launch() throws Exception {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Also checks that the manifest's MAIN/LAUNCHER entry is this screen.
        assertEquals(Gallery49698.class.getName(), launcher.getComponent().getClassName());
        Gallery49698 activity = Robolectric.buildActivity(Gallery49698.class, launcher).setup().get();
        final RecyclerView recycler = activity.findViewById(R.id.recycler);
        // Waits until every laid-out thumbnail has a drawable, so the tests see finished decodes.
        Screens.idleUntil(() -> {
            for (int i = 0; i < recycler.getChildCount(); i++) {
                if (((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });
        return activity;
    }

    @Test
    public void startShowsTitleAndOneSquareThumbnailOfEachPhotosColour() throws Exception {
        Gallery49698 activity = launch();
        assertEquals(context.getString(R.string.Gallery49698_activity_title), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        String[] photos = context.getResources().getStringArray(R.array.Gallery49698_photo_index_files);
        // Assumes every photo in the index fits on screen, since only laid-out rows are children
        // of the recycler.
        assertEquals(photos.length, ((RecyclerView) activity.findViewById(R.id.recycler)).getChildCount());
        for (int i = 0; i < photos.length; i++) {
            ImageView thumbnail = Screens.thumbnail(activity, i).findViewById(R.id.thumbnail);
            assertEquals(thumbnail.getWidth(), thumbnail.getHeight());
            // Compares the asset's colour with the colour at the thumbnail's centre, using the
            // photo's file name as the failure message.
            assertTrue(photos[i], Screens.sameColour(Screens.assetColour(context, Screens.DIR + photos[i]), Screens.centreColour(thumbnail)));
        }
    }

    @Test
    public void tapOnThumbnailOpensPhotoScreenAtThatIndex() throws Exception {
        Gallery49698 activity = launch();
        Screens.thumbnail(activity, 2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery49698_Content.class.getName(), started.getComponent().getClassName());
        // The photo screen reads the tapped position from the "index_position" extra.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    @Test
    public void adBannerLoadsAtStartAndAgainOnceShown() {
        // Only create has run at this point, so the banner present now is the one added at start.
        ActivityController<Gallery49698> controller = Robolectric.buildActivity(Gallery49698.class).create();
        LinearLayout ads = controller.get().findViewById(R.id.contentAdLayout);
        View first = ads.getChildAt(0);
        assertNotNull(first);
        controller.start().postCreate(null).resume().visible();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, ads.getChildCount());
        // After resume and idling, the delayed load has put a different view in its place, leaving
        // still one child.
        assertNotSame(first, ads.getChildAt(0));
    }

    @Test
    public void cacheMissStartsLoaderWhichCachesAndShowsThumbnailAndHitStartsNone() throws Exception {
        ImageCache cache = ImageCache.getInstance(context);
        final ImageView view = thumbnailView();
        String path = Screens.DIR + "red.jpg";
        view.setTag(path);
        // A miss returns null and starts the loader; the view's tag names the path, so the result
        // is delivered to this view.
        assertNull(cache.getThumbnail(path, new ThumbnailLoader(view, path)));
        Screens.idleUntil(() -> view.getDrawable() != null);
        // onPostExecute clears the tag after setting the drawable.
        assertNull(view.getTag());

        ThumbnailLoader unused = new ThumbnailLoader(thumbnailView(), path);
        assertSame(view.getDrawable(), cache.getThumbnail(path, unused));
        // A hit returns the same cached instance and leaves the given task unstarted.
        assertEquals(AsyncTask.Status.PENDING, unused.getStatus());
    }

    @Test
    public void loaderLeavesRecycledViewWhoseTagMovedOn() throws Exception {
        ImageCache cache = ImageCache.getInstance(context);
        ImageView view = thumbnailView();
        String path = Screens.DIR + "green.jpg";
        view.setTag(path);
        ThumbnailLoader task = new ThumbnailLoader(view, path);
        assertNull(cache.getThumbnail(path, task));
        // The tag is changed before the looper is idled, so when the result is delivered the tag
        // names another path.
        view.setTag(Screens.DIR + "blue.jpg");
        Screens.idleUntil(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertNotNull(cache.getThumbnail(path, null));
        // The thumbnail is cached, yet the view has no drawable and keeps its new tag.
        assertNull(view.getDrawable());
        assertEquals(Screens.DIR + "blue.jpg", view.getTag());
    }

    private ImageView thumbnailView() {
        ImageView view = new ImageView(context);
        // The 80-pixel width becomes the loader's target size.
        view.setLayoutParams(new LinearLayout.LayoutParams(80, 80));
        return view;
    }
}
