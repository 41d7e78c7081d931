/*
 * Holds one process-wide LruCache of thumbnail drawables keyed by asset path. ThumbnailLoader
 * fills it from its worker thread, and screens read it through getThumbnail, which can also start
 * a loader on a miss.
 */
package com.mivorio.dev438479.app410123;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

/** The app's thumbnails in memory, by asset path, up to an eighth of the app's memory class. */
public final class ImageCache {
    private static ImageCache instance;
    private final LruCache<String, BitmapDrawable> thumbnails;

    private ImageCache(int maxKilobytes) {
        // Both the capacity and sizeOf are in kilobytes, so eviction follows bitmap bytes rather
        // than the number of entries.
        thumbnails = new LruCache<String, BitmapDrawable>(maxKilobytes) {
            @Override
            protected int sizeOf(String path, BitmapDrawable thumbnail) {
                return thumbnail.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized ImageCache getInstance(Context context) {
        if (instance == null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // The cache is sized once, from the first caller's context: a memory class of 64 MB
            // gives 64 * 1024 / 8 = 8192 KB, and later contexts are ignored.
            instance = new ImageCache(activityManager.getMemoryClass() * 1024 / 8);
        }
        return instance;
    }

    /**
     * The cached thumbnail for path, or null after starting task (when given) to load it; the task
     * puts it here once decoded.
     */
    public BitmapDrawable getThumbnail(String path, ThumbnailLoader task) {
        BitmapDrawable thumbnail = thumbnails.get(path);
        if (thumbnail == null && task != null) {
            // An AsyncTask runs only once, so each miss needs a fresh task; on a hit the task is
            // never started.
            task.executeOnExecutor(ThumbnailLoader.THREAD_POOL_EXECUTOR);
        }
        return thumbnail;
    }

    void putThumbnail(String path, BitmapDrawable thumbnail) {
        thumbnails.put(path, thumbnail);
    }
}
