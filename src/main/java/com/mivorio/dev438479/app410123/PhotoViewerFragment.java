/*
 * Builds each page from its arguments bundle. The bundle also stores the caption visibility, so a
 * page whose view does not exist yet still picks up later changes when its view is created. The
 * thumbnail cache is handed in as a plain field rather than an argument, and this class only reads
 * from it and never starts a load.
 */
package com.mivorio.dev438479.app410123;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the photo screen: the photo from assets, shown by Glide over its cached thumbnail,
 * with its title and caption. A long press on the photo opens the screen's context menu.
 */
public class PhotoViewerFragment extends Fragment {
    private static final String FILE = "file";
    private static final String TITLE = "title";
    private static final String CAPTION = "caption";
    private static final String CAPTION_VISIBLE = "captionVisible";

    private ImageCache imageCache;
    private TextView caption;

    /**
     * captionsVisible seeds the stored state that onCreateView and setCaptionVisible both read.
     */
    public static PhotoViewerFragment newInstance(String file, String title, String caption, boolean captionsVisible, ImageCache imageCache) {
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        Bundle args = new Bundle();
        args.putString(FILE, file);
        args.putString(TITLE, title);
        args.putString(CAPTION, caption);
        args.putBoolean(CAPTION_VISIBLE, captionsVisible);
        fragment.setArguments(args);
        fragment.imageCache = imageCache;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_page, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(TITLE));
        caption = view.findViewById(R.id.caption);
        caption.setText(args.getString(CAPTION));
        // The visibility is read back from the arguments so that a page created after a
        // setCaptionVisible call shows the latest state.
        caption.setVisibility(args.getBoolean(CAPTION_VISIBLE) ? View.VISIBLE : View.GONE);

        ImageView photo = view.findViewById(R.id.photo);
        String file = args.getString(FILE);
        // A page restored by the pager has no cache handed in, and starts without a placeholder.
        Drawable thumbnail = imageCache != null ? imageCache.getThumbnail(file, null) : null;
        Glide.with(this).load(Uri.parse("file:///android_asset/" + file)).placeholder(thumbnail).into(photo);
        // Registration is per view, so it is done again on every onCreateView, because the old
        // photo view is discarded.
        registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the reference means that while the page has no view, setCaptionVisible only
        // stores the state instead of touching a detached TextView.
        caption = null;
    }

    /** Shows or hides the caption, fading it only when animate is set; a page not yet shown keeps the state. */
    public void setCaptionVisible(boolean visible, boolean animate) {
        getArguments().putBoolean(CAPTION_VISIBLE, visible);
        if (caption != null) {
            caption.setVisibility(visible ? View.VISIBLE : View.GONE);
            if (animate) {
                // Uses the platform's stock fade animations; getContext() is the host activity
                // while the view exists.
                caption.startAnimation(AnimationUtils.loadAnimation(getContext(), visible ? android.R.anim.fade_in : android.R.anim.fade_out));
            }
        }
    }
}
