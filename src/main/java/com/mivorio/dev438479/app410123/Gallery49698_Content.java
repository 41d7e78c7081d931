/*
 * Shows the photos named in the Gallery49698_photo_files string array as swipeable pages, and
 * offers caption toggling, set-as-wallpaper and share actions for the current page. getPhotoPath
 * turns a page index into an asset path; PhotoPagerAdapter builds a PhotoViewerFragment for each
 * position and keeps weak references in fragmentCache so that caption changes reach pages that are
 * already live. The wallpaper action first checks WRITE_EXTERNAL_STORAGE under request code 2, and
 * onRequestPermissionsResult resumes into setWallpaper once it is granted. The wallpaperPending
 * flag is shared with WallpaperChangedReceiver, which is registered in onCreate and unregistered
 * in onDestroy, and captionsVisible survives recreation under the "CaptionState" key.
 */
package com.mivorio.dev438479.app410123;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev438479.app410123.ads.AdPlacements;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery49698_Content extends MivorioActivity
        implements ViewPager.OnPageChangeListener {
    /**
     * Static, so one helper serves every instance; in the shown code it is only used by
     * isParentReachable to test for the "material" theme.
     */
    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    int selectedIndex = -1;
    /**
     * When true, onCreate moves the pager to the page given by the launching intent's
     * "index_position" extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Evaluated once when the activity is constructed; it gates the context-menu entry, the
     * options-menu item and the whole body of setWallpaper.
     */
    private boolean wallpaperEnabled = !DeviceCapabilities.isWallpaperDisabled();
    private boolean shareEnabled = false;
    private boolean captionsAvailable = false;
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    /**
     * Set to true just before the asset is streamed into WallpaperManager and set back to false on
     * failure, so the receiver shows its success toast only for wallpaper changes this activity
     * started.
     */
    private boolean wallpaperPending = false;
    /**
     * captionsAvailable is declared above, so it is already initialised here; onCreate overwrites
     * this value from saved state or from captionsAvailable.
     */
    private boolean captionsVisible = captionsAvailable;
    /**
     * Kept in a field so the rationale dialog's listener, which runs later, can send the same
     * request code.
     */
    private int permissionRequestCode;
    /**
     * Filled in onCreate and passed to every fragment that getItem creates.
     */
    private ImageCache imageCache = null;

    private Uri exportPhoto(int index, boolean forWallpaper) {
        String filePath = getPhotoPath(index);
        if (filePath == "")
            return null;

        Uri assetUri = Uri.parse(filePath);

        if (assetUri == null)
            return null;

        String fileName = assetUri.getLastPathSegment();
        String fileExt = fileName.substring(fileName.lastIndexOf("."));
        String pictureName;
        if (forWallpaper) {
            if (fileName == null || "".equals(fileName)) {
                pictureName = "wallpaper";
                fileExt = ".jpg";
            } else {
                pictureName = "wallpaper";
                fileExt = fileName.substring(fileName.lastIndexOf("."));
            }
        } else {
            if (fileName == null || "".equals(fileName)) {
                pictureName = "image";
                fileExt = ".jpg";
            } else {
                pictureName = fileName;
            }
        }

        File targetDirectory;
        // getExternalStoragePublicDirectory exists only from API 8 (FROYO), so older releases
        // build the same Pictures path by hand from the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            targetDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Lightning Backgrounds");
        } else {
            targetDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Lightning Backgrounds");
        }

        // Creates the folder chain on the first export, so the name check and the file write below
        // have a directory to work in.
        if (!targetDirectory.exists())
            targetDirectory.mkdirs();

        String newSavedFilePath = targetDirectory.getAbsolutePath();

        if (newSavedFilePath != null)
            newSavedFilePath = Gallery49698_Content.buildUniqueFileUri(newSavedFilePath,
                    pictureName,
                    fileExt);

        Uri uri = newSavedFilePath != null ? Uri.parse(newSavedFilePath) : null;
        File newFile = uri != null ? new File(uri.getPath()) : null;

        if (newFile != null) {
            try {
                // If the asset cannot be opened or copied, the exception is printed and the Uri is
                // still returned, even though the file may not exist.
                AssetFileDescriptor fileDescriptor = getResources().getAssets().openFd(filePath);
                Gallery49698_Content.copyAssetToFile(fileDescriptor, newFile);
                // The scan request lets MediaStore index the new file, and setWallpaper looks that
                // file up in MediaStore by its path.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return uri;
    }

    // Appends a counter to the name until no file with that name exists in the directory.
    private static String buildUniqueFileUri(String directory, String fileName, String fileExt) {
        // Example: for "wallpaper" and ".jpg", the loop tries wallpaper.jpg, then wallpaper1.jpg,
        // wallpaper2.jpg and so on until one is free.
        String baseFileName = fileName + fileExt;
        int num = 0;
        File newFile = new File(directory, baseFileName);
        while (newFile.exists()) {
            ++num;
            baseFileName = fileName + num + fileExt;
            newFile = new File(directory, baseFileName);
        }
        return "file://" + directory + File.separator + newFile.getName();
    }

    /**
     * Sets the current page as wallpaper right away if storage write permission is already held.
     * Otherwise it asks for permission with request code 2, and onRequestPermissionsResult
     * finishes the job.
     */
    private void setWallpaperWithPermission() {
        int permissionCheckWallpaper = 2;
        permissionRequestCode = permissionCheckWallpaper;
        int hasExportPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (hasExportPermission != PackageManager.PERMISSION_GRANTED) {
            // A rationale is shown when the user has already declined once. The same listener
            // handles both buttons, so only OK goes on to request the permission and Cancel does
            // nothing.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which != DialogInterface.BUTTON_POSITIVE)
                            return;

                        ActivityCompat.requestPermissions(Gallery49698_Content.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                permissionRequestCode);
                    }
                };

                AlertDialog alert = new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create();

                alert.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionCheckWallpaper);
            }
        } else {
            setWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Does nothing for indexes outside the adapter's range, so the position + 1 call from
     * onPageScrolled on the last page is ignored. instantiateItem returns the live fragment for
     * that position or creates one.
     */
    private void applyCaptionState(int index, boolean isVisible, boolean enableAnimation) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(viewPager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(isVisible, enableAnimation);
            }
        }
    }

    /**
     * Copies the asset in 8 KB chunks until read returns -1. Any IOException is printed and
     * rethrown to the caller, and the finally block closes the input stream first, then the output
     * stream.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFD, File newFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFD.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(newFile));

            int bytesRead;
            do {
                bytesRead = inputStream.read(buffer);
                if (bytesRead == -1)
                    break;

                outputStream.write(buffer, 0, bytesRead);
            } while (true);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Copies the asset into the app's private files directory under a name made of the current
     * time in milliseconds plus the original extension, such as "<millis>.png". It wraps the
     * result in a content Uri from the provider whose authority is the package name + ".provider".
     * Returns null when sharing is off, the index has no path, or any step throws.
     */
    private Intent createShareIntent(int index) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String filePath = getPhotoPath(index);
            if (filePath == "")
                return null;

            String fileExt = filePath.substring(filePath.lastIndexOf("."));
            String fileName = System.currentTimeMillis() + fileExt;
            File newFile = new File(getFilesDir(), fileName);

            try {
                InputStream in = getAssets().open(filePath);
                int num;
                byte[] byteArray = new byte[1024];
                FileOutputStream fout = new FileOutputStream(newFile);
                while ((num = in.read(byteArray, 0, byteArray.length)) > 0) {
                    fout.write(byteArray, 0, num);
                }
                fout.close();
                in.close();

                Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", newFile);

                // The read grant lets the app that receives the share open the content Uri, which
                // points into this app's private storage.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                return shareIntent;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Wraps the share intent in a system chooser titled share_using, and passes a null from
     * createShareIntent straight through.
     */
    private Intent createShareChooser(int index) {
        if (shareEnabled) {
            Intent shareIntent = createShareIntent(index);
            if (shareIntent != null)
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            else
                return null;
        }
        return null;
    }

    /**
     * Returns "" for an index outside the array or a blank entry, and callers check for "" to stop
     * early. Example: files[0] = "a.jpg" gives "Gallery49698/gallery_410123_438479_49698/a.jpg".
     */
    private String getPhotoPath(int index) {
        String currentFile = "";
        String[] files = getResources().getStringArray(R.array.Gallery49698_photo_files);
        if (index >= 0 && index < files.length && !"".equals(files[index])) {
            currentFile = "Gallery49698/gallery_410123_438479_49698/" + files[index];
        }
        return currentFile;
    }

    /**
     * Uses one of two routes. Before GINGERBREAD, when the helper does not prefer a chooser, the
     * asset is streamed straight into WallpaperManager. Otherwise the photo is exported, found in
     * or added to MediaStore, and offered to other apps through an ATTACH_DATA "set as" chooser.
     */
    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.useSetAsChooser()) {
                String filePath = getPhotoPath(index);
                if (filePath != "") {
                    InputStream in;
                    try {
                        wallpaperPending = true;
                        in = getResources().getAssets().open(filePath);
                        WallpaperManager.getInstance(this).setStream(in);
                        in.close();
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (!wallpaperEnabled)
                    return;

                String filePath = getPhotoPath(index);
                if (filePath == "")
                    return;

                // wallpaperEnabled is true on this route, so the export is named "wallpaper" plus
                // the asset's extension.
                Uri fileUri = exportPhoto(index, wallpaperEnabled);

                File newFile = new File(fileUri.getPath());
                String newFilePath = newFile.getAbsolutePath();

                String[] imageColumns = new String[]{MediaStore.Images.Media._ID};
                String imageOrderBy = null;

                Uri imageUri;

                // Looks up an existing MediaStore row whose DATA column equals the exported file's
                // absolute path, for example one the scan broadcast has already created, and uses
                // its _ID to build the content Uri.
                Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns, MediaStore.Images.Media.DATA + "=? ", new String[]{newFilePath}, imageOrderBy);
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                } else if (newFile.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, newFilePath);
                    imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } else {
                    imageUri = null;
                }
                if (cursor != null)
                    cursor.close();

                if (imageUri == null)
                    return;

                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(imageUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // Read and write grants let the chosen app open the content Uri, and NEW_TASK
                // below lets the chooser start its target in a task of its own.
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent = Intent.createChooser(intent,
                        getString(R.string.set_as_chooser_title));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();

                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    if (WallpaperHelper.hasWallpaperPicker()) {
                        WallpaperHelper.openWallpaperPicker(this);
                    } else {
                        InputStream in;
                        try {
                            if (filePath != "") {
                                try {
                                    wallpaperPending = true;
                                    in = getResources().getAssets().open(filePath);
                                    WallpaperManager.getInstance(this).setStream(in);
                                    in.close();
                                    getActivityTitleForAnalytics();
                                } catch (IOException e2) {
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (NullPointerException e3) {
                            return;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While the user drags, the current page and the next one can both be on screen, so both
        // get the caption state, with no animation.
        applyCaptionState(position, captionsVisible, false);
        applyCaptionState(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        applyCaptionState(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery49698_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected int getDetailOverridesResId() {
        // Maps each unpinned detail style to its pinned counterpart and returns any other style
        // unchanged.
        int themeResId = super.getDetailOverridesResId();
        if (themeResId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            themeResId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (themeResId == R.style.DetailOverrides_UnpinnedNoImage) {
            themeResId = R.style.DetailOverrides_PinnedNoImage;
        }
        return themeResId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return themeHelper.usesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share. Group
        // 2 is consumed with no action, and any other group goes to the superclass.
        int nCurrentPos = viewPager.getCurrentItem();
        if (nCurrentPos == -1)
            return super.onContextItemSelected(item);

        switch (item.getGroupId()) {
            case 1: {
                if (wallpaperEnabled)
                    setWallpaperWithPermission();
                break;
            }
            case 2: {
                break;
            }
            case 3: {
                if (shareEnabled) {
                    Intent intent = createShareChooser(nCurrentPos);
                    if (intent != null)
                        startActivity(intent);
                }
                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Caption state is settled before the adapter is created, so the first fragments are built
        // with the right visibility.
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery49698_activity_title);
        if (savedInstanceState != null) {
            // A saved bundle without the key falls back to true, not to captionsAvailable.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsAvailable;
        }

        imageCache = ImageCache.getInstance(this);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered on every create and unregistered in onDestroy, so the receiver lives exactly
        // as long as the activity.
        registerReceiver(wallpaperChangedReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);

        // Converts 16 dp to pixels for the gap between pages; on a screen with density 2.0 that is
        // 32 px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(this);

        if (useIntentIndex) {
            int startIndex = -1;
            Bundle settings = getIntent().getExtras();
            if (settings != null) {
                startIndex = settings.getInt("index_position", -1);
            }

            // A missing extra keeps the default of -1, so the pager stays on its first page.
            if (startIndex != -1) {
                viewPager.setCurrentItem(startIndex, false);
            }
        }

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdBanner.loadBanner(this, adLayout, AdPlacements.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        MenuItem shareItem;
        if (menu != null) {
            // Items that are disabled are removed from the inflated menu, while the share item is
            // added in code with an icon and is always shown.
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }

            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }

        }

        if (shareEnabled) {
            shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);

            if (shareItem != null)
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adLayout = findViewById(R.id.contentAdLayout);
        AdBanner.loadBanner(this, adLayout, AdPlacements.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.share: {
                startActivity(createShareChooser(viewPager.getCurrentItem()));
                return true;
            }
            case R.id.set_as_wallpaper: {
                setWallpaperWithPermission();
                return true;
            }
            // The current page animates its caption change. Every other fragment still reachable
            // through the weak cache is updated without animation, entries whose reference has
            // been cleared are skipped, and fragments created later take captionsVisible in
            // getItem.
            case R.id.captions: {
                captionsVisible = !captionsVisible;
                int viewPagerPosition = viewPager.getCurrentItem();
                applyCaptionState(viewPagerPosition, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                    Fragment cached = null;
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentCache.get(i);
                    if (weakRef != null)
                        cached = weakRef.get();
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                    if (i != viewPagerPosition && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }
                return true;
            }
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the wallpaper request from setWallpaperWithPermission. It resumes only when
        // the first result is a grant; a denial or an empty result does nothing.
        switch (requestCode) {
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(viewPager.getCurrentItem());
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the same key and default as onCreate, so the flag matches whichever callback runs
        // last.
        if (savedInstanceState != null)
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "CaptionState" so onCreate and onRestoreInstanceState can restore the
        // caption toggle after recreation.
        if (outState != null)
            outState.putBoolean("CaptionState", captionsVisible);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Shows a success toast only while a direct wallpaper write from this activity is pending,
     * then clears the flag so later wallpaper changes made elsewhere stay silent.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Gallery49698_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery49698_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * Fragments are created on demand from the three string arrays, and fragmentCache tracks the
     * live fragment for each position so the captions toggle can reach pages that are off screen.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak references let fragments the pager has released be collected, even though their map
         * entries remain.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the reference but keeps the map entry, so later lookups get a reference whose
            // get() returns null.
            WeakReference<Fragment> weakRef = fragmentCache.get(position);
            if (weakRef != null)
                weakRef.clear();
        }

        @Override
        public int getCount() {
            Resources resources = Gallery49698_Content.this.getResources();
            // Reads the array again on each call, so the page count always equals the number of
            // file entries.
            return resources.getStringArray(R.array.Gallery49698_photo_files).length;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            Resources resources = Gallery49698_Content.this.getResources();

            if (resources != null) {
                // position indexes all three arrays, so titles and captions must have at least as
                // many entries as files.
                String[] files = resources.getStringArray(R.array.Gallery49698_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery49698_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery49698_photo_captions);

                if (files != null && titles != null && captions != null) {
                    String fileName = "Gallery49698/gallery_410123_438479_49698/" + files[position];
                    fragment = PhotoViewerFragment.newInstance(fileName, titles[position], captions[position], Gallery49698_Content.this.captionsVisible, imageCache);
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment already attached at this position or a new one
            // from getItem, and the old weak reference is cleared before it is replaced.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> weakRef = fragmentCache.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }
    }
}
