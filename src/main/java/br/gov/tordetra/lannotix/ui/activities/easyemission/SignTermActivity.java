/*
 * Shows a term document, delivered as Base64 PDF text, and offers three ways on. Confirm opens
 * IssueWithTokenActivity with the token, user name, reference number, certificate data, term and
 * install flag. Save opens the system document picker and, in onActivityResult, writes the decoded
 * PDF to the chosen location. Decline moves to AskInstallCertificateActivity or GeralActivity in a
 * fresh task. A loading message is shown before the PDF loads and is dismissed by the viewer's
 * load-complete callback.
 */
package br.gov.tordetra.lannotix.ui.activities.easyemission;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import androidx.activity.EdgeToEdge;

import br.gov.tordetra.lannotix.models.FakeTerm;
import br.gov.tordetra.lannotix.models.TermoDigital;
import br.gov.tordetra.lannotix.ui.activities.BaseLannoTixActivity;
import br.gov.tordetra.lannotix.ui.activities.GeralActivity;
import br.gov.tordetra.lannotix.ws.dto.CertificadoMobileDTO;

import com.github.barteksc.pdfviewer.PDFView;

import java.io.FileOutputStream;
import java.io.IOException;

import util.Logger;
import util.StringLookup;

public class SignTermActivity extends BaseLannoTixActivity {

    private PDFView pdfView;
    private Button confirmButton;
    private Button saveButton;
    private Button declineButton;

    /**
     * Holds the term whose pdf field is Base64 text. It is decoded once for display and again when
     * saving.
     */
    private TermoDigital term;

    private String jwt;
    private String userName;
    /**
     * Read with getLong, so a missing key gives 0. It also names the saved file.
     */
    private Long referenceNumber;
    private CertificadoMobileDTO certificateDto;
    private boolean needsInstall;
    private String fileName;

    /**
     * When true, readExtras replaces the received term with the PDF from FakeTerm, after the real
     * one has been read.
     */
    private boolean useFakeTerm = false;

    private void openIssueWithToken() {
        Intent intent = new Intent(this, IssueWithTokenActivity.class);

        intent.putExtra(StringLookup.get("", ""), jwt);
        intent.putExtra(StringLookup.get("", ""), userName);
        intent.putExtra(StringLookup.get("", ""), referenceNumber);
        intent.putExtra(StringLookup.get("", ""), certificateDto);

        intent.putExtra(StringLookup.get("", ""), term);

        intent.putExtra(StringLookup.get("", ""), needsInstall);

        startActivity(intent);
    }

    /**
     * The file name is the reference number followed by a fixed suffix, so reference 12345 gives a
     * name starting with 12345. Request code 1 is what onActivityResult matches to do the write.
     */
    private void pickSaveLocation() {
        fileName = referenceNumber.toString() + StringLookup.get("", "");

        Intent intent = new Intent(StringLookup.get("", ""));
        intent.addCategory(StringLookup.get("", ""));
        intent.setType(StringLookup.get("", ""));
        intent.putExtra(StringLookup.get("", ""), fileName);
        startActivityForResult(intent, 1);
    }

    private void readExtras() {
        Bundle extras = this.getIntent().getExtras();

        if (extras != null) {
            this.jwt = extras.getString(StringLookup.get("", ""));
            this.userName = extras.getString(StringLookup.get("", ""));
            this.referenceNumber = extras.getLong(StringLookup.get("", ""));
            this.certificateDto = (CertificadoMobileDTO) extras.getSerializable(StringLookup.get("", ""));

            this.term = (TermoDigital) extras.getSerializable(StringLookup.get("", ""));

            this.needsInstall = extras.getBoolean(StringLookup.get("", ""));

            if (useFakeTerm) {
                FakeTerm ft = new FakeTerm();
                this.term = new TermoDigital(ft.getPdf());
            }
        }
    }

    /**
     * loadPdf's load-complete callback calls dismissAll, which closes the message shown here.
     */
    private void showTerm(String term) {
        showLoadingMessage(this.getString(2131821190));
        this.loadPdf(term);
    }

    /**
     * needsInstall picks the destination, and only GeralActivity gets the extra value 1003.
     * NEW_TASK with CLEAR_TASK clears the current task, so Back cannot return to this screen.
     */
    private void openNextScreen() {
        Intent intent;

        if (this.needsInstall) {
            intent = new Intent(this, AskInstallCertificateActivity.class);
        } else {
            intent = new Intent(this, GeralActivity.class);
            intent.putExtra(StringLookup.get("", ""), 1003);
        }

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void bindViews() {
        this.pdfView = findViewById(2131231259);
        this.confirmButton = findViewById(2131230845);
        this.saveButton = findViewById(2131230846);
        this.declineButton = findViewById(2131230844);

        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openIssueWithToken();
            }
        });

        this.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickSaveLocation();
            }
        });

        this.declineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNextScreen();
            }
        });
    }

    private void loadPdf(String pdf) {
        // Malformed Base64 makes Base64.decode throw IllegalArgumentException before the viewer is
        // touched.
        byte[] raw = Base64.decode(pdf, Base64.DEFAULT);

        pdfView
                .fromBytes(raw)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int page) {
                        dismissAll();
                    }
                })
                .load();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The write depends on request code 1 together with a non-null intent and a non-null URI.
        if (requestCode == 1 && intent != null) {
            Uri uri = intent.getData(); // The Uri to store the file

            if (uri != null) {
                // Try-with-resources closes the stream and then the descriptor, even if the write
                // fails. An IOException is logged through Logger.
                try (ParcelFileDescriptor pfd = getContentResolver()
                            .openFileDescriptor(uri, StringLookup.get("", ""));
                     FileOutputStream fileOutputStream =
                            new FileOutputStream(pfd.getFileDescriptor())) {

                    byte[] raw = Base64.decode(term.pdf, Base64.DEFAULT);

                    fileOutputStream.write(raw);
                } catch (IOException e) {
                    Logger.error(StringLookup.get("", ""));
                }

            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131427380);

        EdgeToEdge.enable(this);

        // readExtras must come first, since showTerm reads term.pdf. bindViews must also precede
        // showTerm, because loadPdf uses pdfView.
        this.readExtras();
        this.bindViews();

        this.showTerm(term.pdf);
    }
}
