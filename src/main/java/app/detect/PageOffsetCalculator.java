/*
 * Places a draggable thumbnail view under a touch on the first page shown by a PDFView, and
 * converts its top-left corner to PDF media-box coordinates. calculateOffset drives the whole
 * path: it sizes the thumbnail through ensureSize and centres it on the touch point. It then
 * clamps it to the page area with clampX and clampY and makes y page-relative with adjustY.
 * Finally it scales by the ratio of media box to viewer page and subtracts the media-box origin.
 * Every edge test reads thumbWidth and thumbHeight, so ensureSize must run first within the same
 * call.
 */
package app.detect;

import org.apache.pdfbox.pdmodel.common.PDRectangle;

import org.apache.pdfbox.pdmodel.PDDocument;

import util.StringLookup;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.PDFView;

public class PageOffsetCalculator {

    /**
     * Thumbnail size in viewer pixels, zero until ensureSize first runs.
     */
    private int thumbWidth = 0;
    private int thumbHeight = 0;
    /**
     * Set by the first ensureSize call; after that the thumbnail is resized again only while the
     * view reports a zero width or height.
     */
    private boolean initialized = false;
    /**
     * Size the view reported at the latest ensureSize call, read before any resize that call made.
     */
    PageSize pageSize;

    /**
     * Result of calculateOffset: the thumbnail's corner in PDF units, not a scroll position.
     */
    public class ScrollOffset {
        public float offsetX;
        public float offsetY;

        public ScrollOffset(float offsetX, float offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }

    }

    private static class PageSize {
        public final int width;
        public final int height;

        public PageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public PageOffsetCalculator() {
    }

    /**
     * Edits the view's current layout params in place and sets them back so the new size is laid
     * out.
     */
    private void setViewSize(ImageView view, int w, int h) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = w;
        lp.height = h;
        view.setLayoutParams(lp);
    }

    /**
     * Turns a clamped viewer y into a page-relative y by removing the top margin of a vertically
     * centred page, under the same page test clampY uses. For example, with a viewer height of
     * 1000 and a page height of 600, a y of 250 becomes 250 - 200 = 50; in every other case y is
     * returned unchanged.
     */
    private float adjustY(float y, float pdfWidth, float pdfHeight, float viewHeight) {
        if (isGreater(pdfWidth, pdfHeight)) {
            y = centerAdjust(y, pdfHeight, viewHeight);
        } else if (viewHeight > pdfHeight) {
            y = centerAdjust(y, pdfHeight, viewHeight);
        }
        return y;
    }

    /**
     * The right bound is the page width shifted by the horizontal scroll offset. The left clamp
     * runs second, so a thumbnail wider than the page ends up on the left edge.
     */
    private float clampX(float x, float width, float currentXOffset) {
        // sliding이 화면 오른쪽 넘어가면 sliding의 오른쪽을 화면끝에 놓는다.
        if (isBeyondRight(x, width, currentXOffset)) {
            x = width + currentXOffset - thumbWidth;
        }

        // sliding이 왼쪽 넘어가면 화면 왼쪽 끝에 놓는다.
        if (isBeforeEdge(x, currentXOffset)) {
            x = currentXOffset;
        }

        return x;
    }

    /**
     * A page that is wider than tall, or shorter than the viewer, is treated as vertically
     * centred. y is then kept between the margin (viewHeight - pdfHeight) / 2 and viewHeight minus
     * that margin minus thumbHeight, so a viewer of 1000 and a page of 600 give 200 to 800 -
     * thumbHeight. In the other case the range is 0 to pdfHeight - thumbHeight.
     */
    private float clampY(float y, float pdfWidth, float pdfHeight, float viewHeight) {
        boolean pageIsBigger = isGreater(pdfWidth, pdfHeight) || isGreater(viewHeight, pdfHeight);

        // sliding이 화면 위로 넘어가면 sliding의 위 부분을 화면 위에 놓는다.
        if (isBeforeStart(y, pdfWidth, pdfHeight, viewHeight)) {
            y = pageIsBigger ? (viewHeight - pdfHeight) / 2 : 0;
        }

        // sliding이 화면 아래로 넘어가면 sliding의 아래 부분을 화면 아래에 놓는다.
        if (isPastEdge(y, pdfWidth, pdfHeight, viewHeight)) {
            y = pageIsBigger ? viewHeight - (viewHeight - pdfHeight) / 2 - thumbHeight : pdfHeight - thumbHeight;
        }

        return y;
    }


    /**
     * Sizes the thumbnail as 146 by 60 units divided by the media-to-viewer ratio, rounded, plus
     * one; at a ratio of 0.5 the width is 292 + 1 = 293 pixels. The bitmap branch only logs the
     * image's dimensions and density.
     */
    private PageSize ensureSize(ImageView view, float scaleX, float scaleY) {
        int w = view.getWidth(), h = view.getHeight();
        if (!initialized || w == 0 || h == 0) {
            initialized = true;
            Drawable subImg = view.getDrawable();

            if (subImg instanceof BitmapDrawable) {
                BitmapDrawable bit = (BitmapDrawable) subImg;
                Bitmap bitmap = bit.getBitmap();
                if (bitmap != null) {
                    int imgWidth = bitmap.getWidth();
                    int imgHeight = bitmap.getHeight();
                    Log.d(StringLookup.get("", ""), StringLookup.get("", "") + imgWidth + StringLookup.get("", ""));
                    Log.d(StringLookup.get("", ""), StringLookup.get("", "") + imgHeight + StringLookup.get("", ""));

                    int density = bit.getBitmap().getDensity();

                    Log.d(StringLookup.get("", ""), StringLookup.get("", "") + density);
                } else {
                    Log.w(StringLookup.get("", ""), StringLookup.get("", ""));
                }
            }

            thumbWidth = Math.round(146f / scaleX)+1;
            thumbHeight = Math.round(60f / scaleY)+1;
            setViewSize(view, thumbWidth, thumbHeight);
        }
        return new PageSize(w, h);
    }

    private static boolean isGreater(float firstValue, float secondValue) {
        return firstValue > secondValue;
    }

    /**
     * True when x lies strictly between the scroll offset and the viewer width minus that offset.
     */
    private boolean isInsideX(PDFView view, float x, float currentXOffset) {
        return x > currentXOffset && x < view.getWidth() - currentXOffset;
    }

    private static float centerAdjust(float y, float pdfHeight, float viewHeight) {
        return y - (viewHeight - pdfHeight) / 2;
    }

    private boolean isPastEdge(float y, float pdfWidth, float pdfHeight, float viewHeight) {
        // sliding의 아래 부분이 화면 아래로 넘어갔는지 확인한다.
        return y + thumbHeight > (isGreater(pdfWidth, pdfHeight) || isGreater(viewHeight, pdfHeight) ? viewHeight - (viewHeight - pdfHeight) / 2 : pdfHeight);
    }


    private boolean isBeforeEdge(float x, float currentXOffset) {
        return x < currentXOffset;
    }

    private boolean isBeyondRight(float x, float width, float currentXOffset) {
        // sliding이 화면 오른쪽 넘어갔는지 확인한다.
        return x + thumbWidth > width + currentXOffset;
    }


    /**
     * Lower y limit: the centring margin under the same page test as clampY, otherwise 0.
     */
    private boolean isBeforeStart(float y, float pdfWidth, float pdfHeight, float viewHeight) {
        final float minY = 0 + (isGreater(pdfWidth, pdfHeight) || isGreater(viewHeight, pdfHeight) 
            ? (viewHeight - pdfHeight) / 2 : 0);
        return y < minY;
    }

    /**
     * Shows the view and moves it within its parent; it receives the clamped viewer position, not
     * the PDF one.
     */
    private void placeView(ImageView view, float x, float y) {
        view.setVisibility(View.VISIBLE);
        view.setX(x);
        view.setY(y);
    }

    public ScrollOffset calculateOffset(ImageView view, PDDocument document, PDFView pdfViewer, MotionEvent event) {
        Log.d(StringLookup.get("", ""), StringLookup.get("", ""));
        // Only the size of page 0 is used, from both the viewer and the document, whichever page
        // was touched.
        float pdfWidth = pdfViewer.getPageSize(0).getWidth();
        float pdfHeight = pdfViewer.getPageSize(0).getHeight();
        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + pdfWidth + StringLookup.get("", "") + pdfHeight);

        PDRectangle pageBox = document.getPage(0).getMediaBox();
        float pageMediaWidth = pageBox.getWidth();
        float pageMediaHeight = pageBox.getHeight();
        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + pageMediaWidth + StringLookup.get("", "") + pageMediaHeight);

        PDRectangle viewbox = document.getPage(0).getCropBox();
        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + viewbox.getWidth() + StringLookup.get("", "") + viewbox.getHeight());

        // Media-box origin, subtracted at the end so that boxes not starting at 0,0 still map to
        // page-local units.
        float offsetX = pageBox.getLowerLeftX();
        float offsetY = pageBox.getLowerLeftY();

        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + offsetX + StringLookup.get("", "") + offsetY);
        Log.d(StringLookup.get("", ""), String.valueOf(pageBox));

        // media box 크기와 뷰어의 페이지 크기 비율
        float coefficientX = pageMediaWidth / pdfWidth;
        float coefficientY = pageMediaHeight / pdfHeight;
        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + coefficientX + StringLookup.get("", "") + coefficientY);

        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + view.getWidth() + StringLookup.get("", "") + view.getHeight());
        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + view.getWidth() * coefficientX + StringLookup.get("", "") + view.getHeight() * coefficientY);

        // Must run before the centring and clamping below, since both read thumbWidth and
        // thumbHeight.
        pageSize = ensureSize(view, coefficientX, coefficientY);
        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + thumbWidth + StringLookup.get("", "") + thumbHeight);

        final float width = pdfViewer.getWidth(); // 뷰어 width
        final float height = pdfViewer.getHeight(); // 뷰어 height
        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + width + StringLookup.get("", "") + height);

        // 터치 위치를 sliding의 가운데로 맞춘다.
        float x = event.getX() - thumbWidth / 2f;
        float y = event.getY() - thumbHeight / 2f;


        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + x + StringLookup.get("", "") + y);

        final float currentOffset = pdfViewer.getPositionOffset();
        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + currentOffset);
        final float currentXOffset = pdfViewer.getCurrentXOffset();
        final float currentYOffset = pdfViewer.getCurrentYOffset();
        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + currentXOffset + StringLookup.get("", "") + currentYOffset);

        // sliding이 보이는 화면 부분에 있으면...
        if (isInsideX(pdfViewer, x, currentXOffset)) {
            Log.d(StringLookup.get("", ""), StringLookup.get("", ""));
        } else {
            Log.d(StringLookup.get("", ""), StringLookup.get("", ""));
        }

        // x is clamped against the page width, y against the viewer height.
        x = clampX(x, pdfWidth, currentXOffset);
        y = clampY(y, pdfWidth, pdfHeight, height);

        // Removes the horizontal scroll so that x is measured from the page's left edge.
        float pageX = x - currentXOffset;
        float pageY = adjustY(y, pdfWidth, pdfHeight, height);

        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + pageX);

        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + pageY);

        // 뷰어 좌표를 PDF 좌표로 변환
        float scaledX = pageX * coefficientX;
        float scaledY = pageY * coefficientY;
        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + scaledX + StringLookup.get("", "") + scaledY);


        float stampX = scaledX - offsetX;
        float stampY = scaledY - offsetY;

        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + stampX + StringLookup.get("", "") + stampY);


        placeView(view, x, y);

        Log.d(StringLookup.get("", ""), StringLookup.get("", ""));



        return new ScrollOffset(stampX, stampY);
    }


}
