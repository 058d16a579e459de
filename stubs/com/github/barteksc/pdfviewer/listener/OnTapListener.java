// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.listener.OnTapListener (not served on Maven Central).
package com.github.barteksc.pdfviewer.listener;

import android.view.MotionEvent;

/** Told of a tap on the viewer; answers whether it handled it. */
public interface OnTapListener {
    boolean onTap(MotionEvent e);
}
