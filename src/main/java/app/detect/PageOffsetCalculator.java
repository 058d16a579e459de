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

    private int thumbWidth = 0;
    private int thumbHeight = 0;
    private boolean initialized = false;
    PageSize pageSize;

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

    private void setViewSize(ImageView view, int w, int h) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = w;
        lp.height = h;
        view.setLayoutParams(lp);
    }

    private float adjustY(float y, float width, float height, float heightPdf) {
        if (isGreater(width, height)) {
            y = centerAdjust(y, height, heightPdf);
        } else if (heightPdf > height) {
            y = centerAdjust(y, height, heightPdf);
        }
        return y;
    }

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

    private float clampY(float y, float width, float height, float currentYOffset) {
        boolean docWidthIsBigger = isGreater(width, height) || isGreater(currentYOffset, height);

        // sliding이 화면 위로 넘어가면 sliding의 위 부분을 화면 위에 놓는다.
        if (isBeforeStart(y, width, height, currentYOffset)) {
            y = docWidthIsBigger ? (currentYOffset - height) / 2 : 0;
        }

        // sliding이 화면 아래로 넘어가면 sliding의 아래 부분을 화면 아래에 놓는다.
        if (isPastEdge(y, width, height, currentYOffset)) {
            y = docWidthIsBigger ? currentYOffset - (currentYOffset - height) / 2 - thumbHeight : height - thumbHeight;
        }

        return y;
    }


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

    private boolean isInsideX(PDFView view, float x, float currentXOffset) {
        return x > currentXOffset && x < view.getWidth() - currentXOffset;
    }

    private static float centerAdjust(float y, float height, float heightPdf) {
        return y - (heightPdf - height) / 2;
    }

    private boolean isPastEdge(float y, float width, float currentYOffset, float height) {
        // sliding의 아래 부분이 화면 아래로 넘어갔는지 확인한다.
        return y + thumbHeight > (isGreater(width, currentYOffset) || isGreater(height, currentYOffset) ? height - (height - currentYOffset) / 2 : currentYOffset);
    }


    private boolean isBeforeEdge(float x, float currentXOffset) {
        return x < currentXOffset;
    }

    private boolean isBeyondRight(float x, float width, float currentXOffset) {
        // sliding이 화면 오른쪽 넘어갔는지 확인한다.
        return x + thumbWidth > width + currentXOffset;
    }


    private boolean isBeforeStart(float y, float width, float currentYOffset, float height) {
        final float minY = 0 + (isGreater(width, currentYOffset) || isGreater(height, currentYOffset) 
            ? (height - currentYOffset) / 2 : 0);
        return y < minY;
    }

    private void placeView(ImageView view, float x, float y) {
        view.setVisibility(View.VISIBLE);
        view.setX(x);
        view.setY(y);
    }

    public ScrollOffset calculateOffset(ImageView view, PDDocument pages, PDFView PdfViewer, MotionEvent event) {
        Log.d(StringLookup.get("", ""), StringLookup.get("", ""));
        float pdfWidth = PdfViewer.getPageSize(0).getWidth();
        float pdfHeight = PdfViewer.getPageSize(0).getHeight();
        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + pdfWidth + StringLookup.get("", "") + pdfHeight);

        PDRectangle pageBox = pages.getPage(0).getMediaBox();
        float pageMediaWidth = pageBox.getWidth();
        float pageMediaHeight = pageBox.getHeight();
        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + pageMediaWidth + StringLookup.get("", "") + pageMediaHeight);

        PDRectangle viewbox = pages.getPage(0).getCropBox();
        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + viewbox.getWidth() + StringLookup.get("", "") + viewbox.getHeight());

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

        pageSize = ensureSize(view, coefficientX, coefficientY);
        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + thumbWidth + StringLookup.get("", "") + thumbHeight);

        final float width = PdfViewer.getWidth(); // 뷰어 width
        final float height = PdfViewer.getHeight(); // 뷰어 height
        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + width + StringLookup.get("", "") + height);

        // 터치 위치를 sliding의 가운데로 맞춘다.
        float y = event.getX() - thumbWidth / 2f;
        float x = event.getY() - thumbHeight / 2f;


        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + y + StringLookup.get("", "") + x);

        final float currentOffset = PdfViewer.getPositionOffset();
        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + currentOffset);
        final float currentXOffset = PdfViewer.getCurrentXOffset();
        final float currentYOffset = PdfViewer.getCurrentYOffset();
        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + currentXOffset + StringLookup.get("", "") + currentYOffset);

        // sliding이 보이는 화면 부분에 있으면...
        if (isInsideX(PdfViewer, y, currentXOffset)) {
            Log.d(StringLookup.get("", ""), StringLookup.get("", ""));
        } else {
            Log.d(StringLookup.get("", ""), StringLookup.get("", ""));
        }

        y = clampX(y, pdfWidth, currentXOffset);
        x = clampY(x, pdfWidth, pdfHeight, height);

        float first = y - currentXOffset;
        float adjusted = adjustY(x, pdfWidth, pdfHeight, height);

        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + first);

        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + adjusted);

        // 뷰어 좌표를 PDF 좌표로 변환
        float scaledFirst = first * coefficientX;
        float scaledAdjusted = adjusted * coefficientY;
        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + scaledFirst + StringLookup.get("", "") + scaledAdjusted);


        float second = scaledFirst - offsetX;
        float third = scaledAdjusted - offsetY;

        Log.d(StringLookup.get("", ""), StringLookup.get("", "") + second + StringLookup.get("", "") + third);


        placeView(view, y, x);

        Log.d(StringLookup.get("", ""), StringLookup.get("", ""));



        return new ScrollOffset(second, third);
    }


}
