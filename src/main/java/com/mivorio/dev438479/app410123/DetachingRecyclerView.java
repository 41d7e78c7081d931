/*
 * A RecyclerView that, once removed from its window, gives up its adapter so the adapter and its
 * item views are released.
 */
package com.mivorio.dev438479.app410123;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Passing true removes and recycles the views already shown, and a later reattach starts
        // with no adapter.
        swapAdapter(null, true);
    }
}
