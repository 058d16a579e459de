/*
 * Wraps a frame bitmap as an overlay graphic tied to a GraphicOverlay, holding only that bitmap.
 */
package br.gov.tordetra.lannotix.recognizers;

import android.graphics.Bitmap;

public class OverlayBitmap extends GraphicOverlay.OverlayGraphic {


    private final Bitmap bitmap;

    public OverlayBitmap(GraphicOverlay overlay, Bitmap bitmap) {
        super(overlay);
        this.bitmap = bitmap;
    }

}
