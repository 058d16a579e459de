/*
 * Tests stamp placement against a PDFView laid out at 1080 x 1800 px inside a FrameLayout beside a
 * 300 x 120 px stamp image that starts GONE. show builds a one-page PDF of the given size, loads
 * it fitting both dimensions and forces measure and layout. tap feeds an ACTION_UP at viewer
 * coordinates to calculateOffset, which returns the offset in points and also moves and reveals
 * the stamp. For portrait A4 the scale is 1080 / 595.3 ≈ 1.814 px per point.
 */
package app.detect;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.ByteArrayOutputStream;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Where the stamp goes on an A4 page shown as the preview shows it: a viewer of 1080 x 1800 px fitting the page
 * (portrait: 1080 x 1527 px, 136.5 px below the viewer's top; landscape: 1080 x 763 px, 518.5 px below it). The offset
 * is the stamp's top-left corner in page points from the page's top-left; the stamp is 146 x 60 points.
 */
@RunWith(RobolectricTestRunner.class)
public class PageOffsetCalculatorTest {

    private PDDocument document;
    private PDFView viewer;
    private ImageView stamp;
    private final PageOffsetCalculator calculator = new PageOffsetCalculator();

    private void show(PDRectangle pageSize) throws Exception {
        document = new PDDocument();
        document.addPage(new PDPage(pageSize));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        document.save(bytes);

        Context context = RuntimeEnvironment.getApplication();
        FrameLayout frame = new FrameLayout(context);
        viewer = new PDFView(context, null);
        frame.addView(viewer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        stamp = new ImageView(context);
        // The bitmap only gives the stamp view a size; its pixels are never read.
        stamp.setImageBitmap(Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888));
        stamp.setVisibility(View.GONE);
        frame.addView(stamp, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // FitPolicy.BOTH scales the page to fit both dimensions, which gives the 1527 px portrait
        // and 763 px landscape heights.
        viewer.fromBytes(bytes.toByteArray()).pageFitPolicy(FitPolicy.BOTH).load();
        frame.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 1080, 1800);
    }

    private PageOffsetCalculator.ScrollOffset tap(float x, float y) {
        // A single ACTION_UP at (x, y), with zero down time, event time and meta state, is all the
        // calculator reads.
        return calculator.calculateOffset(stamp, document, viewer, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTapOnThePageCentresTheStampUnderTheFinger() throws Exception {
        show(PDRectangle.A4);

        // (540, 900) in the viewer is (540, 763.5) px on the page, (297.6, 420.9) pt
        PageOffsetCalculator.ScrollOffset offset = tap(540, 900);

        // 540 / 1.814 = 297.6 and (900 − 136.5) / 1.814 = 420.9; the stamp's half size, 73 x 30
        // pt, is subtracted so the stamp centres on the finger, and the delta of 1 absorbs
        // rounding.
        assertEquals(297.6 - 73, offset.offsetX, 1);
        assertEquals(420.9 - 30, offset.offsetY, 1);
        assertEquals(View.VISIBLE, stamp.getVisibility());
        // 133 ≈ 73 × 1.814 and 55 ≈ 30 × 1.814, so the view is also placed centred on the tap, in
        // pixels.
        assertEquals(540 - 133, stamp.getX(), 1);
        assertEquals(900 - 55, stamp.getY(), 1);
    }

    @Test
    public void aTapAtAnEdgeOfAPortraitPageKeepsTheWholeStampOnIt() throws Exception {
        show(PDRectangle.A4);

        // just inside the page's top, bottom and right edges
        PageOffsetCalculator.ScrollOffset top = tap(540, 140);
        // y 140 is 3.5 px below the page top, so centring would push the stamp above the page; the
        // offset clamps to 0 and the view to the page top at 136.5.
        assertEquals(0, top.offsetY, 1);
        assertEquals(136.5, stamp.getY(), 1);
        // 1660 is 3.5 px above the page bottom (136.5 + 1527 = 1663.5), so the offset clamps to
        // 841.9 − 60.
        assertEquals(841.9 - 60, tap(540, 1660).offsetY, 1);
        // Near the right edge the x offset clamps to 595.3 − 146, keeping all 146 pt of width on
        // the page.
        assertEquals(595.3 - 146, tap(1075, 900).offsetX, 1);
    }

    @Test
    public void aTapAboveALandscapePageSetsTheStampOnItsTop() throws Exception {
        // Swapping A4's sides gives a landscape page of 841.9 x 595.3 pt; at 1080 / 841.9 ≈ 1.283
        // px per point it is 763 px tall, starting 518.5 px down.
        show(new PDRectangle(PDRectangle.A4.getHeight(), PDRectangle.A4.getWidth()));

        // (5, 100) lies above the landscape page, and centring at x 5 would go past the left edge,
        // so both offsets clamp to 0 and the view goes to the page top.
        PageOffsetCalculator.ScrollOffset offset = tap(5, 100);

        assertEquals(0, offset.offsetX, 1);
        assertEquals(0, offset.offsetY, 1);
        assertEquals(518.5, stamp.getY(), 1);
    }
}
