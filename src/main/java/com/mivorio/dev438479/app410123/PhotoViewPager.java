/*
 * A plain ViewPager subclass; the two-argument constructor is the one layout inflation calls with
 * the XML attributes.
 */
package com.mivorio.dev438479.app410123;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The photo screen's pager, inflated from its layout. */
public class PhotoViewPager extends ViewPager {
    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
