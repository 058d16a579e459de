// Stand-in for com.shockwave.pdfium.util.SizeF (com.github.barteksc:pdfium-android: served, but its PDFium code is native
// and Android-only, so the whole library is replaced here).
package com.shockwave.pdfium.util;

/** A width and a height in pixels. */
public class SizeF {
    private final float width;
    private final float height;

    public SizeF(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }
}
