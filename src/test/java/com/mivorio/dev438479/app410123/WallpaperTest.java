/*
 * Robolectric tests for setting a photo as wallpaper from the grid's long-press menu and from the
 * photo screen's toolbar and context menus. Each path must first have WRITE_EXTERNAL_STORAGE, or
 * ask for it, with a rationale dialog when one is due. It then copies the chosen asset byte for
 * byte into Pictures/Lightning Backgrounds and starts a "Set as" chooser. An empty photo entry
 * does neither. When the chooser cannot start, the tests expect the app to fall back to the system
 * wallpaper picker instead.
 */
package com.mivorio.dev438479.app410123;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static File saved(String name) {
        // The expected save location is this subfolder of the public Pictures directory, and the
        // tests check exact file names inside it.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Lightning Backgrounds/" + name);
    }

    private byte[] asset(String name) throws Exception {
        try (InputStream in = app.getAssets().open(Screens.DIR + name)) {
            // available() is taken as the whole asset length, and the assertion fails the test if
            // one read does not fill the buffer.
            byte[] bytes = new byte[in.available()];
            assertEquals(bytes.length, in.read(bytes));
            return bytes;
        }
    }

    /** The started intent is the "Set as" chooser for ATTACH_DATA on the saved image's MediaStore row. */
    private static void assertSetAsChooser(Intent started) {
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        // A chooser carries the real intent in EXTRA_INTENT, so the ATTACH_DATA checks apply to
        // that inner intent.
        Intent setAs = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        // Only the prefix is compared, because the row id comes from the MediaStore insert.
        assertTrue(setAs.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    private static void setFromOptionsMenu(Gallery49698_Content activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.set_as_wallpaper, 0);
        // Idling runs the work the menu action posted, such as the copy and the activity start,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void indexLongPressCopiesPressedPhotoAndStartsSetAsChooser() throws Exception {
        // Granting up front lets the first menu choice copy at once instead of requesting
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery49698 activity = Robolectric.buildActivity(Gallery49698.class).setup().get();
        // Grid position 2 is blue.jpg, and the first copy is named wallpaper.jpg.
        Screens.chooseFromContextMenu(activity, Screens.thumbnail(activity, 2), 0);
        assertArrayEquals(asset("blue.jpg"), Files.readAllBytes(saved("wallpaper.jpg").toPath()));
        assertSetAsChooser(shadowOf(activity).getNextStartedActivity());

        // A second copy must not overwrite the first: position 0, red.jpg, lands in
        // wallpaper1.jpg.
        Screens.chooseFromContextMenu(activity, Screens.thumbnail(activity, 0), 0);
        assertArrayEquals(asset("red.jpg"), Files.readAllBytes(saved("wallpaper1.jpg").toPath()));
    }

    @Test
    public void photoScreenMenusCopyShownPhotoAndStartSetAsChooser() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // index_position 3 opens the photo screen on orange.jpg.
        Intent intent = new Intent(app, Gallery49698_Content.class).putExtra("index_position", 3);
        Gallery49698_Content activity = Robolectric.buildActivity(Gallery49698_Content.class, intent).setup().get();
        setFromOptionsMenu(activity);
        assertArrayEquals(asset("orange.jpg"), Files.readAllBytes(saved("wallpaper.jpg").toPath()));
        assertSetAsChooser(shadowOf(activity).getNextStartedActivity());

        // instantiateItem hands back the page-3 fragment, whose photo view carries the context
        // menu.
        View photo = ((PhotoViewerFragment) activity.pagerAdapter.instantiateItem(activity.viewPager, 3)).getView().findViewById(R.id.photo);
        assertEquals(app.getString(R.string.photo_context_menu_wallpaper), Screens.chooseFromContextMenu(activity, photo, 0).getTitle());
        assertArrayEquals(asset("orange.jpg"), Files.readAllBytes(saved("wallpaper1.jpg").toPath()));
        assertSetAsChooser(shadowOf(activity).getNextStartedActivity());
    }

    /** The photo files as resources would give them with an empty first item: a new "", not the literal. */
    private static void emptyFirstPhoto(AppCompatActivity activity) throws Exception {
        Resources real = activity.getResources();
        Field resources = AppCompatActivity.class.getDeclaredField("mResources");
        resources.setAccessible(true);
        // Overwriting AppCompatActivity's private mResources makes the activity's getResources
        // return this wrapper, which alters only the photo file list and passes every other array
        // through.
        resources.set(activity, new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                String[] files = real.getStringArray(id);
                if (id == R.array.Gallery49698_photo_files) {
                    files[0] = new String();
                }
                return files;
            }
        });
    }

    @Test
    public void emptyPhotoEntryIsNoPhotoOnBothScreens() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery49698 index = Robolectric.buildActivity(Gallery49698.class).setup().get();
        // The override goes in after setup, so only lookups made later, such as in the menu
        // handler, see the empty entry.
        emptyFirstPhoto(index);
        Screens.chooseFromContextMenu(index, Screens.thumbnail(index, 0), 0);
        assertNull(shadowOf(index).getNextStartedActivity());

        // With no index_position extra, these assertions hold only if the screen's default page is
        // the emptied first entry.
        Gallery49698_Content photo = Robolectric.buildActivity(Gallery49698_Content.class).setup().get();
        emptyFirstPhoto(photo);
        setFromOptionsMenu(photo);
        assertNull(shadowOf(photo).getNextStartedActivity());
        assertFalse(saved("wallpaper.jpg").exists());
    }

    @Test
    public void withNoActivityForChooserTheWallpaperPickerOpens() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Picker");
        // A fake picker that answers ACTION_SET_WALLPAPER with CATEGORY_DEFAULT is registered, and
        // checkActivities(true) makes an unresolvable startActivity throw
        // ActivityNotFoundException. The chooser therefore fails, and the test expects the app to
        // fall back to the picker.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        shadowOf(app).checkActivities(true);
        Gallery49698_Content activity = Robolectric.buildActivity(Gallery49698_Content.class).setup().get();
        setFromOptionsMenu(activity);
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void indexAsksPermissionFirstAndCopiesOnlyOnceGranted() throws Exception {
        Gallery49698 activity = Robolectric.buildActivity(Gallery49698.class).setup().get();
        // Position 1 is green.jpg. Because the permission is not granted, choosing it must only
        // request permission.
        Screens.chooseFromContextMenu(activity, Screens.thumbnail(activity, 1), 0);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        assertFalse(saved("wallpaper.jpg").exists());

        // A denied result must still write nothing.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(saved("wallpaper.jpg").exists());

        // The grant goes into the shadow as well as into the result array, so a permission check
        // made during the callback also succeeds.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertArrayEquals(asset("green.jpg"), Files.readAllBytes(saved("wallpaper.jpg").toPath()));
    }

    /** After a denial each screen explains first; only the positive button asks again. */
    @Test
    public void afterDenialRationaleDialogAsksAgainOnlyOnPositive() {
        // With a rationale due, both screens must show the explanation dialog instead of
        // requesting straight away.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery49698 index = Robolectric.buildActivity(Gallery49698.class).setup().get();
        Screens.chooseFromContextMenu(index, Screens.thumbnail(index, 1), 0);
        assertRationaleAsksOnPositive(index);

        Gallery49698_Content photo = Robolectric.buildActivity(Gallery49698_Content.class).setup().get();
        setFromOptionsMenu(photo);
        assertRationaleAsksOnPositive(photo);
        // Neither screen may save anything while the dialog is only being answered.
        assertFalse(saved("wallpaper.jpg").exists());
    }

    private void assertRationaleAsksOnPositive(Activity activity) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Nothing may be requested before the user answers the dialog.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Pressing negative dismissed the dialog, so it is shown again before positive is pressed.
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both screens are expected to use request code 2 when asking again.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
