// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.listener.OnErrorListener (not served on Maven Central).
package com.github.barteksc.pdfviewer.listener;

/** Told why the viewer could not load the document. */
public interface OnErrorListener {
    void onError(Throwable t);
}
