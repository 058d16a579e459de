// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.util.FitPolicy (com.github.barteksc:android-pdf-viewer is
// not served on Maven Central): how a page is fitted into the viewer.
package com.github.barteksc.pdfviewer.util;

/** How a page is fitted into the viewer: to its width, its height, or inside both. */
public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
