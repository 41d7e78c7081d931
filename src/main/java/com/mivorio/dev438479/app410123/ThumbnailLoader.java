/*
 * Decodes one asset on a worker thread in two passes. The first pass only reads the image size,
 * which is used with the view's layout width to pick a sample factor. The second pass decodes the
 * reduced bitmap, which goes into ImageCache before onPostExecute hands it to the view on the main
 * thread.
 */
package com.mivorio.dev438479.app410123;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a photo asset down to the thumbnail view's size off the main thread and caches it. The
 * view gets it only while its tag still names that path, since a recycled view may wait for
 * another photo by then.
 */
public class ThumbnailLoader extends AsyncTask<Void, Void, BitmapDrawable> {
    private final ImageView imageView;
    private final String path;
    private final Context context;
    private final int size;

    public ThumbnailLoader(ImageView imageView, String path) {
        this.imageView = imageView;
        this.path = path;
        this.context = imageView.getContext().getApplicationContext();
        // The width is read from the layout params at construction, so the view must already have
        // a fixed pixel width by then; the tests give it 80 by 80.
        this.size = imageView.getLayoutParams().width;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, the call returns null but fills outWidth and outHeight.
            decode(options);
            // The largest power of two that keeps both sides at least the thumbnail's size.
            options.inSampleSize = 1;
            while (options.outWidth / (options.inSampleSize * 2) >= size
                    && options.outHeight / (options.inSampleSize * 2) >= size) {
                // For a 1000x800 asset and a size of 100, the loop stops at 8 (125x100), since 16
                // would give only 62 pixels of width.
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            Bitmap bitmap = decode(options);
            if (bitmap == null) {
                return null;
            }
            BitmapDrawable thumbnail = new BitmapDrawable(context.getResources(), bitmap);
            // LruCache synchronizes its own methods, so storing into it from this worker thread is
            // allowed.
            ImageCache.getInstance(context).putThumbnail(path, thumbnail);
            return thumbnail;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(BitmapFactory.Options options) throws IOException {
        // Each pass reopens the asset because the earlier stream has already been read; a failure
        // to open throws IOException, which ends the task with null.
        AssetFileDescriptor fd = context.getAssets().openFd(path);
        InputStream in = fd.createInputStream();
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable thumbnail) {
        if (thumbnail != null && path.equals(imageView.getTag())) {
            imageView.setImageDrawable(thumbnail);
            imageView.setTag(null);
        }
    }
}
