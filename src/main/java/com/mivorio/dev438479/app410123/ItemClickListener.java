/*
 * Callback through which the grid reports which photo index was tapped.
 */
package com.mivorio.dev438479.app410123;

/** Told of a tap on the photo at an index of the grid. */
public interface ItemClickListener {
    void onPhotoClick(int index);
}
