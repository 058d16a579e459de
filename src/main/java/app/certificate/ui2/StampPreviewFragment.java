package app.certificate.ui2;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.certificate.LannoTixFragment;
import util.Logger;
import util.StringLookup;
import app.detect.DateUtils;
import app.detect.NameFormatter;
import app.detect.PageOffsetCalculator;
import app.detect.PhoneFormatter;
import app.detect.ViewBitmaps;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.StampSignData;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;
import java.io.InputStream;
import java.util.Date;

/**
 * Fragment responsible for preview stamp and pdf
 * to user decide where need to stamp, and sign
 */
public class StampPreviewFragment extends LannoTixFragment implements com.github.barteksc.pdfviewer.listener.OnPageChangeListener {

    /**
     * Document viewing.
     */
    private PDFView pdfView;
    private org.apache.pdfbox.pdmodel.PDDocument pdfDocument;
    private Uri documentUri;
    private FrameLayout certificateFrame;
    private Bitmap stampBitmap;
    private final PageOffsetCalculator touchHandler = new PageOffsetCalculator();
    private PageOffsetCalculator.ScrollOffset touchResult;

    /**
     * UI elements.
     */
    private ImageView stampImage;
    private Button signButton;

    /**
     * Current page index, number of pages, and the page the stamp was placed on.
     */
    private int pageIndex = 0;
    private int pageCount = 0;
    private int stampPage = -1;

    /**
     * The parent fragment that implements StampPreviewHost.
     */
    private StampPreviewHost host;

    /**
     * Binds certificate data into the stamp preview.
     * Resets the state, sets the displayed fields,
     * and captures the view into a bitmap once rendered.
     */
    private void bindCertificateInfo (View root, String name, String phone, String date) {
        showLoading();

        this.certificateFrame = root.findViewById(R.id.certificate_stamp_preview_frame);
        TextView certificateName = this.certificateFrame.findViewById(R.id.certificate_stamp_preview_name_value);
        TextView certificatePhone = this.certificateFrame.findViewById(R.id.certificate_stamp_preview_phone_value);
        TextView certificateDate = this.certificateFrame.findViewById(R.id.certificate_stamp_preview_date_value);

        certificateName.setText(name);
        certificatePhone.setText(phone);
        certificateDate.setText(date);

        this.certificateFrame.post(this::renderStamp);

    }

    private void setupPdfView (View root) {
        this.pdfView = root.findViewById(R.id.signer_stamp_pdfview);
        this.pdfView.setMinZoom(1.0F);
        this.pdfView.setMaxZoom(1.0F);
        this.pdfView.setMidZoom(1.0F);
    }

    /**
     * Binds main UI views and configures the PDF viewer.
     */
    private void bindViews (View root) {
        this.stampImage = root.findViewById(R.id.stamp_preview_image);
        this.signButton = root.findViewById(R.id.sign_stamp_button);
        setupPdfView(root);
    }

    /**
     * Captures the certificate frame into a bitmap
     * and displays it as the stamp preview.
     */
    private void renderStamp() {
        this.stampBitmap = ViewBitmaps.capture(certificateFrame);
        this.stampImage.setImageBitmap(stampBitmap);

        dismissAll();

    }

    /**
     * Handles user touch on the PDF page.
     * Records the page being touched and calculates positioning.
     */
    private boolean handlePageTouch (MotionEvent event) {
        if (pageCount > 0) {
            stampPage = pageIndex;
            touchResult = touchHandler.calculateOffset(stampImage, pdfDocument, pdfView, event);

            if (!signButton.isEnabled()) {
                signButton.setEnabled(true);
            }

            return true;
        }

        return false;
    }

    /**
     * Binds the PDF listeners and loads the given document uri into the viewer.
     */
    private void loadPdf(Uri uri) {
        this.pdfView.fromUri(uri)
                .swipeHorizontal(false)
                .enableAnnotationRendering(true)
                .pageSnap(true)
                .autoSpacing(true)
                .pageFling(true)
                .enableSwipe(true)
                .pageFitPolicy(com.github.barteksc.pdfviewer.util.FitPolicy.BOTH)
                .enableDoubletap(false)
                .onPageChange(this)
                .onTap(this::handlePageTouch)
                .onLoad(this::setPageCount)
                .onError(this::onLoadError)
                .load();
    }

    /**
     * Stores the total number of loaded pdf pages.
     */
    private void setPageCount(int count) {
        pageCount = count;
    }

    /**
     * Called when an error occurs loading the pdf file.
     */
    private void onLoadError (Throwable t) {
        pageCount = 0;
    }

    /**
     * Handles the "Sign" button click.
     * Validates the host and touch state,
     * then triggers the signing process in the host.
     */
    private void onSignClicked(View v) {
        if (host == null) {
            Logger.log(getClass().getSimpleName(), StringLookup.lookup("", ""),
                    StringLookup.lookup("", ""));
            return;
        }

        if (touchResult == null) {
            Logger.log(getClass().getSimpleName(), StringLookup.lookup("", ""),
                    StringLookup.lookup("", ""));
            return;
        }

        StampSignData data = new StampSignData(
                touchResult,
                new File(String.valueOf(documentUri)),
                stampPage
        );

        host.sign(data);
    }

    /**
     * Sets up the sign button and assigns its click listener.
     */
    private void setupSignButton() {
        signButton.setOnClickListener(this::onSignClicked);
    }


    /**
     * Loads the pdf document from the host.
     * Opens an input stream, initializes the PDF renderer,
     * and loads the file into the viewer.
     */
    private void loadDocument() {
        if (host == null) {
            Logger.log(getClass().getSimpleName(), StringLookup.lookup("", ""),
                    StringLookup.lookup("", ""));
            return;
        }

        this.documentUri = host.getFileUri();

        if (documentUri == null) {
            Logger.log(getClass().getSimpleName(), StringLookup.lookup("", ""),
                    StringLookup.lookup("", ""));
            return;
        }

        Context ctx = getActivity();
        if (ctx == null) {
            Logger.log(getClass().getSimpleName(), StringLookup.lookup("", ""),
                    StringLookup.lookup("", ""));
            return;
        }

        try {
            InputStream in = ctx.getContentResolver().openInputStream(documentUri);
            this.pdfDocument = org.apache.pdfbox.pdmodel.PDDocument.load(in);
            loadPdf(documentUri);
        } catch (Exception e) {
            Log.d(StringLookup.lookup("", ""),
                    StringLookup.lookup("", "") + e.getMessage());
        }
    }

    /**
     * Retrieves the certificate and signer name from the host,
     * formats the signing date, and binds the certificate information to the stamp preview.
     */
    private void showCertificate(View view) {
        if (host == null) {
            Logger.log(getClass().getSimpleName(), StringLookup.lookup("", ""),
                    StringLookup.lookup("", ""));
            return;
        }

        Certificate cert = host.getCertificate();

        if (cert == null) {
            Logger.log(getClass().getSimpleName(), StringLookup.lookup("", ""),
                    StringLookup.lookup("", ""));
            return;
        }

        String signDate = DateUtils.formatInDefaultZone(new Date());
        String name = NameFormatter.toTitleCase(host.getSignerName());
        String phone = PhoneFormatter.formatPhone(cert.ni);

        bindCertificateInfo(
                view,
                name,
                phone,
                signDate
        );

    }

    /**
     * Called when the viewer changes page; the stamp is only shown on its page.
     */
    @Override
    public void onPageChanged(int page, int count) {
        pageIndex = page;
        pageCount = count;

        if (stampPage == pageIndex) {
            this.stampImage.setVisibility(View.VISIBLE);
        } else {
            this.stampImage.setVisibility(View.GONE);
        }
    }

    /**
     * Called when the fragment is attached to its host.
     * Obtains and stores a reference to the StampPreviewHost interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();
        if (parent instanceof StampPreviewHost) {
            host = (StampPreviewHost) parent;
        }
    }

    /**
     * Inflates the fragment layout, initializes UI elements,
     * displays the certificate, loads the document, and sets up the sign button.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_certificado_assinatura_preview, container, false);
        initDialogs(view);

        bindViews(view);

        showCertificate(view);
        loadDocument();
        setupSignButton();

        return view;
    }

    /**
     * Releases the reference to the host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    interface StampPreviewHost {
        Uri getFileUri();
        void sign(StampSignData data);
        Certificate getCertificate();
        String getSignerName();
    }
}
