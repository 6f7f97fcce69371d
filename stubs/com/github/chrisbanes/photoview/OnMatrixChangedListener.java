// Stand-in for PhotoView's matrix listener (library not served here).
// Told the drawable's displayed rect when it changes.
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
