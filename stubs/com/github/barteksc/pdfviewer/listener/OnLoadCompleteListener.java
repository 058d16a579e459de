// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener (not served on Maven Central).
package com.github.barteksc.pdfviewer.listener;

/** Told the page count once the viewer has loaded the document. */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages);
}
