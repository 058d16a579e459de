// Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.PDFView (com.github.barteksc:android-pdf-viewer is not
// served on Maven Central, and it renders through native PDFium): it reads the page count and the page sizes from the
// document with PDFBox, fits the pages into the view as the library does, shows them as blank pages, and tells its
// listeners of the load, the page shown, a tap and a load error. It neither scrolls nor zooms.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.shockwave.pdfium.util.SizeF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/** A view that shows a PDF document page under page, and tells its listeners of the load, the page, a tap and errors. */
public class PDFView extends RelativeLayout {

    private static final String TAG = PDFView.class.getSimpleName();

    private interface DocumentSource {
        InputStream open() throws IOException;
    }

    // page sizes in points as the document gives them, and as fitted into this view, in pixels
    private final List<SizeF> originalSizes = new ArrayList<>();
    private final List<SizeF> pageSizes = new ArrayList<>();
    private float currentXOffset = 0;
    private float currentYOffset = 0;

    private Configurator waitingConfigurator;
    private Configurator shown;

    private final Paint pagePaint = new Paint();
    private float downX;
    private float downY;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        setWillNotDraw(false);
        setBackgroundColor(Color.LTGRAY);
        pagePaint.setColor(Color.WHITE);
    }

    // this view does not zoom: the zoom limits are taken and not used
    public void setMinZoom(float minZoom) {
    }

    public void setMidZoom(float midZoom) {
    }

    public void setMaxZoom(float maxZoom) {
    }

    public Configurator fromUri(final Uri uri) {
        return new Configurator(() -> getContext().getContentResolver().openInputStream(uri));
    }

    public Configurator fromBytes(final byte[] bytes) {
        return new Configurator(() -> new ByteArrayInputStream(bytes));
    }

    public int getPageCount() {
        return pageSizes.size();
    }

    /** The size of a page as shown in this view, in pixels. */
    public SizeF getPageSize(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= pageSizes.size()) {
            return new SizeF(0, 0);
        }
        return pageSizes.get(pageIndex);
    }

    /** How far the document is scrolled, from 0 (top) to 1 (end): this view does not scroll. */
    public float getPositionOffset() {
        return 0;
    }

    public float getCurrentXOffset() {
        return currentXOffset;
    }

    public float getCurrentYOffset() {
        return currentYOffset;
    }

    private void load(Configurator configurator) {
        if (getWidth() == 0 || getHeight() == 0) {
            // the pages are fitted to the view's size: wait for it
            waitingConfigurator = configurator;
            return;
        }
        shown = null;
        originalSizes.clear();
        pageSizes.clear();
        try (InputStream in = configurator.source.open();
             PDDocument document = PDDocument.load(in)) {
            for (PDPage page : document.getPages()) {
                PDRectangle box = page.getCropBox();
                boolean turned = page.getRotation() % 180 != 0;
                originalSizes.add(turned ? new SizeF(box.getHeight(), box.getWidth()) : new SizeF(box.getWidth(), box.getHeight()));
            }
        } catch (IOException | RuntimeException e) {
            originalSizes.clear();
            invalidate();
            if (configurator.onErrorListener != null) {
                configurator.onErrorListener.onError(e);
            } else {
                Log.e(TAG, "load pdf error", e);
            }
            return;
        }
        shown = configurator;
        fitPages();
        invalidate();
        if (configurator.onLoadCompleteListener != null) {
            configurator.onLoadCompleteListener.loadComplete(getPageCount());
        }
        if (configurator.onPageChangeListener != null) {
            configurator.onPageChangeListener.onPageChanged(0, getPageCount());
        }
    }

    // Fits each page to the view by the fit policy, one under the other, centred where they are smaller than the view.
    private void fitPages() {
        pageSizes.clear();
        float maxWidth = 0;
        float docLength = 0;
        for (SizeF size : originalSizes) {
            SizeF fitted = fit(size, shown.pageFitPolicy);
            pageSizes.add(fitted);
            maxWidth = Math.max(maxWidth, fitted.getWidth());
            docLength += fitted.getHeight();
        }
        currentXOffset = maxWidth < getWidth() ? (getWidth() - maxWidth) / 2 : 0;
        currentYOffset = docLength < getHeight() ? (getHeight() - docLength) / 2 : 0;
    }

    private SizeF fit(SizeF page, FitPolicy policy) {
        float ratio = page.getWidth() / page.getHeight();
        float width = getWidth();
        float height = (float) Math.floor(width / ratio);
        if (policy == FitPolicy.HEIGHT || (policy == FitPolicy.BOTH && height > getHeight())) {
            height = getHeight();
            width = (float) Math.floor(height * ratio);
        }
        return new SizeF(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (waitingConfigurator != null) {
            Configurator configurator = waitingConfigurator;
            waitingConfigurator = null;
            load(configurator);
        } else if (shown != null) {
            fitPages();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float maxWidth = 0;
        for (SizeF size : pageSizes) {
            maxWidth = Math.max(maxWidth, size.getWidth());
        }
        float top = currentYOffset;
        for (SizeF size : pageSizes) {
            float left = currentXOffset + (maxWidth - size.getWidth()) / 2;
            canvas.drawRect(left, top, left + size.getWidth(), top + size.getHeight(), pagePaint);
            top += size.getHeight();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && shown != null && shown.onTapListener != null) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                shown.onTapListener.onTap(event);
            }
        }
        return true;
    }

    /** Settings and listeners for one document; load() shows it. */
    public class Configurator {
        private final DocumentSource source;
        private FitPolicy pageFitPolicy = FitPolicy.WIDTH;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;
        private OnPageChangeListener onPageChangeListener;
        private OnTapListener onTapListener;

        private Configurator(DocumentSource source) {
            this.source = source;
        }

        // swiping, double tap, annotations, direction, spacing, snap and fling do not apply to blank pages
        // that neither scroll nor zoom: taken and not used
        public Configurator enableSwipe(boolean enableSwipe) {
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            this.pageFitPolicy = pageFitPolicy;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            this.onPageChangeListener = onPageChangeListener;
            return this;
        }

        public Configurator onTap(OnTapListener onTapListener) {
            this.onTapListener = onTapListener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
