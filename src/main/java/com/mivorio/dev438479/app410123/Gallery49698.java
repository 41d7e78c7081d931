/*
 * Shows a grid of photo thumbnails from bundled assets and lets the user open, set as wallpaper,
 * or share each one. onCreate sizes square thumbnails from the display width, then builds a
 * GridLayoutManager and a PhotoAdapter whose view holders report taps through onPhotoClick and
 * build a context menu keyed by adapter position. A menu choice lands in onContextItemSelected.
 * For wallpaper it asks for write-storage permission if needed and remembers the index in
 * selectedPhotoIndex for onRequestPermissionsResult; setPhotoAsWallpaper then copies the asset out
 * and offers a Set-as chooser. The wallpaperPending flag is shared with a receiver registered in
 * onCreate and unregistered in onDestroy, which toasts once the wallpaper change is reported.
 */
package com.mivorio.dev438479.app410123;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.mivorio.dev438479.app410123.ads.AdPlacements;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements ItemClickListener so each PhotoViewHolder can pass a tapped adapter position straight
 * back to this activity.
 */
public class Gallery49698 extends MivorioActivity implements ItemClickListener {

    PhotoAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * -1 means the id has not been looked up yet; onCreate fills it from ScreenIdHelper only in
     * that case.
     */
    int screenId = -1;
    /**
     * Set true just before a direct WallpaperManager write and cleared when that write fails or
     * when WallpaperReceiver shows its toast, so only changes started here produce the toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Holds the chosen photo across an asynchronous permission request so
     * onRequestPermissionsResult acts on the same index.
     */
    private int selectedPhotoIndex;
    /*
     * Set up the broadcast receiver to be notified when the wallpaper has
     * been changed successfully. If it was pending, show a toast.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Computed in onCreate from the display width; see the worked example there.
     */
    private int columnCount = 0;
    /**
     * Fixed to grid here; the mode only decides which layout manager onCreate builds and whether
     * the spacing decoration is added.
     */
    private int layoutMode = LAYOUT_MODE_GRID;
    private static final int LAYOUT_MODE_LIST = 0;
    private static final int LAYOUT_MODE_GRID = 1;
    private int thumbnailSize = 0;
    private int lastIndex = -1;
    /**
     * Static, so the activity and the nested view holders read one shared flag; sharing is offered
     * only while it is true.
     */
    private static boolean canShare = false;
    /**
     * Evaluated once when the class loads; it gates both the wallpaper menu entry and
     * setPhotoAsWallpaper.
     */
    private static boolean canSetWallpaper = !DeviceCapabilities.isWallpaperDisabled();

    private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();
    /**
     * Request code for the storage permission, matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_CODE_SAVE = 2;
    /**
     * Set before the rationale dialog is shown so its OK button requests with the same code.
     */
    int permissionRequestCode;

    /**
     * Maps a position to an asset path under the gallery's asset folder using the photo_files
     * array; index must lie within that array. An empty entry yields "", which callers treat as no
     * photo. The adapter reads thumbnail names from a different array, so the same position must
     * name the same photo in both.
     */
    private String getPhotoPath(int index) {
        String[] photos = getResources().getStringArray(R.array.Gallery49698_photo_files);
        if (!"".equals(photos[index])) {
            return "Gallery49698/gallery_410123_438479_49698" + "/" + photos[index];
        }
        return "";
    }

    /**
     * Streams the asset into outFile through an 8 KB buffer until read returns -1, replacing any
     * existing content. An IOException is printed and rethrown to the caller, and the finally
     * block closes the input stream first, then the output.
     */
    private static void copyAssetToFile(AssetFileDescriptor afd, File outFile) throws IOException {
        BufferedInputStream inStream = null;
        BufferedOutputStream outStream = null;

        try {
            InputStream assetInputStream = afd.createInputStream();
            byte[] data = new byte[8192];
            inStream = new BufferedInputStream(assetInputStream);
            outStream = new BufferedOutputStream(new FileOutputStream(outFile));
            int count;

            while ((count = inStream.read(data)) != -1) {
                outStream.write(data, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }

        }
    }

    private static String uniqueFileUrl(String directory, String filename, String extension) {
        int appendNumber = 0;
        String name = filename;
        File test = new File(directory, filename + extension);

        while (test.exists()) {
            appendNumber++;
            name = filename + appendNumber;
            test = new File(directory, name + extension);
        }
        return "file://" + directory + File.separator + name + extension;
    }

    /**
     * Copies the photo asset at index into Pictures/Lightning Backgrounds on external storage and
     * asks the media scanner to index it. forWallpaper only picks the base name:
     * "wallpaper" when true, the asset's own name when false. Returns null when the index has no
     * photo; otherwise returns the chosen URI, even when the copy threw.
     */
    private Uri copyPhotoToStorage(int index, boolean forWallpaper) {
        String fileName;
        String fileExt;
        String path = null;
        String photoPath = getPhotoPath(index);

        if (photoPath != "") {
            Uri fileUri = null;
            Uri pathUri = Uri.parse(photoPath);
            if (pathUri != null) {
                String urlPath = pathUri.getLastPathSegment();
                // The extension keeps its leading dot: an asset named photo_3.jpg gives .jpg.
                fileExt = urlPath.substring(urlPath.lastIndexOf("."));

                if (forWallpaper) {
                    if (urlPath == null || "".equals(urlPath)) {
                        fileName = "wallpaper";
                        fileExt = ".jpg";
                    } else {
                        fileName = "wallpaper";
                        fileExt = urlPath.substring(urlPath.lastIndexOf("."));
                    }
                } else {
                    if (urlPath == null || "".equals(urlPath)) {
                        fileName = "image";
                        fileExt = ".jpg";
                    } else {
                        fileName = urlPath;
                    }
                }

                File directoryFile;
                // Pictures on external storage, through the public-directory API from API 8 on,
                // otherwise built by hand from the storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directoryFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Lightning Backgrounds");
                } else {
                    directoryFile = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Lightning Backgrounds");
                }

                if (!directoryFile.exists()) {
                    directoryFile.mkdirs();
                }
                String directory = directoryFile.getAbsolutePath();
                if (directory != null) {
                    path = uniqueFileUrl(directory, fileName, fileExt);
                }

                if (path != null) {
                    fileUri = Uri.parse(path);
                    if (fileUri != null) {
                        directoryFile = new File(fileUri.getPath());
                    } else {
                        directoryFile = null;
                    }
                } else {
                    directoryFile = null;
                }

                if (directoryFile != null) {
                    try {
                        AssetFileDescriptor fh = getResources().getAssets().openFd(photoPath);
                        copyAssetToFile(fh, directoryFile);
                        // The scanner broadcast announces the new file; setPhotoAsWallpaper then
                        // looks it up in the media store and inserts a row itself if none is
                        // found.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                return fileUri;
            }
            return null;
        } else {
            return null;
        }
    }

    /**
     * Returns at once when canSetWallpaper is false. On API 9 and up, or when WallpaperHelper asks
     * for the chooser, it copies the asset out, finds or creates a media-store row and offers an
     * ACTION_ATTACH_DATA chooser. With no chooser target it opens the system wallpaper picker, or
     * failing that writes the asset stream directly.
     */
    private void setPhotoAsWallpaper(int index) {
        if (!canSetWallpaper) {
            return;
        }
        // Older devices set the wallpaper directly; others go through the "Set as" chooser
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.useSetAsChooser()) {
            if (canSetWallpaper) {
                String path = getPhotoPath(index);
                if (path != "") {
                    // canSetWallpaper is true at this point, so the copy takes the wallpaper base
                    // name, such as wallpaper.jpg or wallpaper1.jpg.
                    Uri savedUri = copyPhotoToStorage(index, canSetWallpaper);
                    File captureFile = new File(savedUri.getPath());
                    String absolutePath = captureFile.getAbsolutePath();

                    ContentResolver cr = this.getContentResolver();
                    Uri imgUri = null;
                    // Finds the copy's row by matching its absolute path against the DATA column;
                    // a match gives a content URI built from its _ID.
                    Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        imgUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else {
                        // With no matching row, a row pointing at the file is inserted only if the
                        // copy exists on disk; otherwise imgUri stays null and nothing is
                        // launched.
                        if (captureFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, absolutePath);
                            imgUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (imgUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imgUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // Whichever app the user picks gets read and write access to the content
                        // URI.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(chooser);
                        } catch (ActivityNotFoundException ex) {
                            // No activity handles the chooser: the wallpaper picker is preferred,
                            // and only without one is the bundled asset written straight to
                            // WallpaperManager.
                            if (WallpaperHelper.hasWallpaperPicker()) {
                                WallpaperHelper.openWallpaperPicker(this);
                            } else {
                                try {
                                    if (path != "") {
                                        try {
                                            // Raised before setStream so WallpaperReceiver, on the
                                            // following wallpaper-changed broadcast, shows the
                                            // success toast.
                                            wallpaperPending = true;
                                            InputStream ims = getResources().getAssets().open(path);
                                            WallpaperManager.getInstance(this).setStream(ims);
                                            ims.close();
                                            getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            // Cleared on failure so a later, unrelated wallpaper
                                            // change does not show the success toast.
                                            wallpaperPending = false;
                                            Toast.makeText(Gallery49698.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                    // ignored
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Direct path: the asset stream goes to WallpaperManager without being copied to
            // storage first.
            String path = getPhotoPath(index);
            if (path != "") {
                try {
                    wallpaperPending = true;
                    InputStream ims = getResources().getAssets().open(path);
                    WallpaperManager.getInstance(this).setStream(ims);
                    ims.close();
                    getActivityTitleForAnalytics();
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(Gallery49698.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Opens the detail screen for the tapped photo, loaded by class name, and passes the position
     * in index_position. CLEAR_TOP brings an existing instance forward by finishing the activities
     * above it. If the class cannot be loaded, the tap does nothing.
     */
    @Override
    public final void onPhotoClick(int index) {
        try {
            Class<?> cls = Class.forName("com.mivorio.dev438479.app410123.Gallery49698_Content");
            final Intent intent = new Intent(Gallery49698.this, cls);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", index);
            ActivityLauncher.start(this, intent);
        } catch (final ClassNotFoundException ignore) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery49698_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Up navigation is reported reachable only while the material theme is in use.
        return Gallery49698.themeHelper.usesTheme(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Item ids carry the adapter position set in PhotoViewHolder.onCreateContextMenu, and group
     * ids select the action: 1 is wallpaper, 3 is share. An id of -1, which getAdapterPosition
     * gives while a position is pending, goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int photoIndex = item.getItemId();
        if (photoIndex != -1) {
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        // Both are saved before any permission check so the dialog listener and
                        // onRequestPermissionsResult can finish this same request later.
                        permissionRequestCode = PERMISSION_CODE_SAVE;
                        selectedPhotoIndex = photoIndex;

                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // shouldShowRequestPermissionRationale is true after an earlier
                            // denial, so a dialog explains the need first; otherwise the request
                            // is made straight away.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String requestString = getString(R.string.file_save_permission_request);
                                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery49698.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                break;
                                        }
                                    }
                                };
                                builder.setMessage(requestString).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
                            } else {
                                ActivityCompat.requestPermissions(Gallery49698.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, PERMISSION_CODE_SAVE);
                            }
                            // Reported handled now; the wallpaper is set later from
                            // onRequestPermissionsResult if access is granted.
                            return true;
                        } else { 
                            setPhotoAsWallpaper(selectedPhotoIndex);
                            return true;
                        }
                    }
                // Also reached from case 1 when canSetWallpaper is false, and in both cases the
                // method returns true below.
                case 2:
                    break;
                case 3:
                    if (canShare) {
                        Intent shareIntent = null;
                        if (canShare) {
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            String photoPath = getPhotoPath(photoIndex);
                            if (photoPath != "") {
                                // Shares a content URI for the asset path under the file-asset
                                // provider authority, so this branch writes no copy to storage.
                                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev438479.app410123.provider.FileAssetProvider/" + photoPath));
                                shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
                            }
                        }
                        if (shareIntent != null) {
                            Gallery49698.this.startActivity(shareIntent);
                            return true;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            // Groups 2 and 3, and group 1 by falling through, end here and report the item as
            // handled.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Registered for the activity's whole life; onDestroy unregisters it, so the two calls
        // must stay paired.
        final IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        Gallery49698.this.registerReceiver(wallpaperReceiver, filter);

        if (screenId == -1) {
            screenId = ScreenIdHelper.getScreenId(this);
        }
        setToolbarTitle(R.string.Gallery49698_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Thumbnails start at a third of the shorter display side, columns are how many fit
            // across the width rounded up, and the size is then shrunk to fill the width exactly.
            // Example: 1920x1080 gives min(640, 360) = 360; 1920/360 = 5 columns, raised to 6
            // because 5 < 5.33; then 1920/6 = 320 px. A 1080x1920 display gives 360 px, 3 columns
            // and 360 px.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < ((double) display.getWidth() / thumbnailSize)) {
                columnCount = columnCount + 1;
            }
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case (LAYOUT_MODE_LIST):
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case (LAYOUT_MODE_GRID):
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            // The activity serves as both context and click listener, and the computed
            // thumbnailSize becomes each holder's square size.
            adapter = new PhotoAdapter(this, thumbnailSize, this);
            if (layoutMode == LAYOUT_MODE_GRID) {
                // Spacing between grid cells is added only in grid mode.
                SpacingItemDecoration itemDecoration = new SpacingItemDecoration(this, 4.0F);
                recyclerView.addItemDecoration(itemDecoration);
            }

            recyclerView.setAdapter(adapter);
        }
        // The banner is loaded here and again in onDelayedAdLoad into the same contentAdLayout
        // container.
        LinearLayout adContainerLayout = findViewById(R.id.contentAdLayout);
        AdBanner.loadBanner(this, adContainerLayout, AdPlacements.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        LinearLayout adContainerLayout = findViewById(R.id.contentAdLayout);
        AdBanner.loadBanner(this, adContainerLayout, AdPlacements.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        /*
         * Unregister the receiver that shows a "success" message when the
         * wallpaper was set.
         */
        Gallery49698.this.unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only PERMISSION_CODE_SAVE is handled here. On a grant the wallpaper is set for
     * selectedPhotoIndex; on a denial or an empty result, as when the request is interrupted,
     * nothing happens. Other codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_CODE_SAVE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ) {
                    setPhotoAsWallpaper(selectedPhotoIndex);
                }
                return;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // onCreate looks up R.id.recycler and R.id.contentAdLayout in this layout.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Listens for ACTION_WALLPAPER_CHANGED. The toast appears only when this activity raised
     * wallpaperPending, and clearing the flag limits each direct write to one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery49698.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery49698.this.wallpaperPending = false;
            }

        }
    }

    /**
     * A custom adapter for displaying a scrollable list of photos in a {@link RecyclerView}.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;
        /**
         * Thumbnail names come from photo_index_files, while getPhotoPath reads photo_files for
         * the same positions.
         */
        int fileNamesArrayId = R.array.Gallery49698_photo_index_files;
        Resources resources;
        /*
         * The list of image filenames loaded from the resource array.
         */
        String[] fileNames;
        /**
         * Shared cache from ImageCache.getInstance, consulted on every bind.
         */
        private ImageCache imageCache = null;
        private int itemSize;
        private ItemClickListener clickListener;
        /**
         * Constructor for the adapter.
         *
         * @param context       The {@link Context} that the adapter is running in.
         * @param size          The pixel size of each thumbnail in the recycler view.
         * @param clickListener The callback listener for item clicks.
         */
        public PhotoAdapter(Context context, int size, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);

            resources = context.getResources();
            // Loaded once, so the item count and the bound names stay fixed for the adapter's
            // life.
            this.fileNames = resources.getStringArray(fileNamesArrayId);


            itemSize = size;
            this.clickListener = clickListener;
        }

        /**
         * Let the {@link RecyclerView} know how many items will be displayed.
         */
        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        /**
         * Bind the data from the adapter to display in the {@link RecyclerView}.
         */
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final PhotoViewHolder photoHolder = (PhotoViewHolder) holder;

            if (photoHolder != null) {
                if (photoHolder.thumbnail != null) {
                    // The asset path serves both as the cache key and as the view's tag.
                    String fileUri = "Gallery49698/gallery_410123_438479_49698" + "/" + fileNames[position];
                    // A fresh ThumbnailLoader tied to this ImageView and path is created on every
                    // bind and handed to getThumbnail together with the key.
                    ThumbnailLoader task = new ThumbnailLoader(photoHolder.thumbnail, fileUri);
                    // Set before the lookup, so it stays in place whenever the cache returns null.
                    photoHolder.thumbnail.setTag(fileUri);
                    // A cached drawable is shown at once and the tag cleared
                    BitmapDrawable cachedThumbnail = imageCache.getThumbnail(fileUri, task);
                    if (cachedThumbnail != null) {
                        photoHolder.thumbnail.setImageDrawable(cachedThumbnail);
                        photoHolder.thumbnail.setTag(null);
                    }
                }
            }
        }

        /**
         * Create a new ViewHolder for holding View items for {@link PhotoAdapter}.
         *
         * @param viewGroup The parent view group.
         * @param i         The view type, which for this adapter will always be 0.
         */
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {


            // Each holder receives the adapter's thumbnail size and click listener, and its
            // constructor makes the thumbnail square.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);
            return new PhotoViewHolder(view, itemSize, clickListener);
        }


        /**
         * Custom ViewHolder which holds views for displaying each of the thumbnail images on
         * screen.  For simplicity this implements the on-click and create context menu methods.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener clickListener;

            public PhotoViewHolder(View view, int size, final ItemClickListener clickListener) {
                super(view);
                this.clickListener = clickListener;
                view.setOnClickListener(this);

                // The long-press menu is attached only when at least one of its two actions is
                // enabled at the time the holder is created.
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Forces the thumbnail into a size-by-size square using LinearLayout params.
                    LinearLayout.LayoutParams thumbLayout = new LinearLayout.LayoutParams(size, size);
                    thumbnail.setLayoutParams(thumbLayout);
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is
                    // pending, and that value is passed on unchanged.
                    final int index = getAdapterPosition();
                    clickListener.onPhotoClick(index);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                final int index = getAdapterPosition();

                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    // The item id carries the adapter position; group 1 is wallpaper and group 3
                    // is share, matching the cases in onContextItemSelected.
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
