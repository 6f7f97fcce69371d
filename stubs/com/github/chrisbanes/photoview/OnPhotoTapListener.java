// Stand-in for PhotoView's tap listener (library not served here).
// Told of a single tap, x and y as fractions 0..1 of the view.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
