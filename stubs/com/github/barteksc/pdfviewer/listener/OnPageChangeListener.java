// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.listener.OnPageChangeListener (not served on Maven Central).
package com.github.barteksc.pdfviewer.listener;

/** Told the page shown and the page count when the viewer's page changes. */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
