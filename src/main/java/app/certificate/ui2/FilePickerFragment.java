/*
 * Lets the user pick a file through a system chooser and passes the chosen Uri, display name and
 * picker mode to a parent fragment implementing FilePickerHost. onCreateView binds the views and
 * wires the mode switch. Below Android 12 it enables the pick button only when the permission
 * check passes. The useSystemPicker flag sets the chooser's MIME filter and the labels, and it
 * also decides whether onActivityResult validates the file. In the default mode, a result whose
 * type equals the looked-up MIME value must be no larger than 26214400 bytes and must open with at
 * least one page before the parent hears of it.
 */
package app.certificate.ui2;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.certificate.LannoTixFragment;
import util.StringLookup;
import app.detect.FileUtils;

import br.gov.tordetra.lannotix.R;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * The host is set only when the parent fragment implements FilePickerHost; without a host,
 * onActivityResult ignores every result.
 */
public class FilePickerFragment extends LannoTixFragment {

    /**
     * The request code for to open the file
     * picked will be 1.
     */
    private final int requestCode = 1;

    /**
     * The container view of the fragment.
     */
    private View main_view = null;

    /**
     * Stays unclickable, with no click listener, when the permission check fails below Android 12;
     * otherwise it opens the chooser.
     */
    private Button pickButton;

    /**
     * Result of the permission check.
     * Only checked below Android 12.
     */
    private int permission_read;

    /**
     * Views for the file picker.
     */
    private TextView titleText;
    private TextView subtitleText;
    private Switch useSystemPickerSwitch;

    /**
     * Starts false whatever the switch's initial state in the layout is; only a change of the
     * switch updates it.
     */
    private boolean useSystemPicker = false;

    /**
     * Communication with the parent fragment.
     */
    private FilePickerHost listener;

    /**
     * File validation: returns true when the PDF cannot be opened
     * or has no pages. The content is copied to a temporary file first.
     */
    private boolean isInvalidPdf(Uri uri) {
        // The content is copied to a temporary file in the cache directory because
        // ParcelFileDescriptor.open needs a File, and the Uri from the provider is not one.
        InputStream inputStream = null;
        File tempFile = null;
        FileOutputStream output = null;
        boolean isPdfdocInvalid = false;

        try {
            inputStream = getContext().getContentResolver().openInputStream(uri);
            tempFile = File.createTempFile(StringLookup.lookup("", ""),
                    StringLookup.lookup("", ""), getContext().getCacheDir());
            int numberOfBytes = 0;
            output = new FileOutputStream(tempFile);
            // Copies in 1024-byte chunks. read returns -1 at end of stream, and only the bytes
            // actually read are written each time.
            byte[] buf = new byte[1024];
            while((numberOfBytes = inputStream.read(buf)) != -1) {
                output.write(buf, 0, numberOfBytes);
            }
            inputStream.close();
            output.flush();
            output.close();

            PdfiumCore core = new PdfiumCore(getContext());
            PdfDocument pdfDocument = null;
            ParcelFileDescriptor fileDescriptor = ParcelFileDescriptor.open(tempFile, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfDocument = core.newDocument(fileDescriptor,null);

            // A document that opens but reports zero pages is also treated as invalid.
            isPdfdocInvalid = pdfDocument == null || core.getPageCount(pdfDocument) == 0;

            if (pdfDocument != null) {
                core.closeDocument(pdfDocument);
            }
            tempFile.delete();
        } catch (Exception e) {
            Log.e(StringLookup.lookup("", ""),
                    StringLookup.lookup("", ""), e);
            // Any exception, whether opening the stream, creating the temporary file or loading
            // the document, makes the file count as invalid.
            isPdfdocInvalid = true;
        }
        return isPdfdocInvalid;
    }

    /**
     * Opens the file chooser.
     */
    private void openFilePicker (View v) {
        Intent intent;
        // VERSION_CODES.S is Android 12; the chooser intent uses a different action on each side
        // of that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            intent = new Intent(StringLookup.lookup("", ""));
        else
            intent = new Intent(StringLookup.lookup("", ""));

        intent.addCategory(StringLookup.lookup("", ""));

        // The picker mode chooses which MIME type filter the chooser applies.
        if (useSystemPicker) {
            intent.setType(StringLookup.lookup("", ""));
        } else {
            intent.setType(StringLookup.lookup("", ""));
        }

        Intent chooser = Intent.createChooser(intent, StringLookup.lookup("", ""));
        startActivityForResult(chooser, this.requestCode);
    }

    /**
     * Show the file picker button, and set the clickable status.
     */
    private void bindPickButton() {
        pickButton.setClickable(true);
        pickButton.setOnClickListener(this::openFilePicker);
    }

    private void bindViews(View v) {
        titleText = v.findViewById(R.id.title_text);
        subtitleText = v.findViewById(R.id.subtitle_text);
        pickButton = v.findViewById(R.id.pick_button);
        useSystemPickerSwitch = v.findViewById(R.id.use_system_picker_switch);

        initDialogs(v);
        // Each toggle stores the new mode and relabels at once; onResume relabels again from the
        // stored flag.
        useSystemPickerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                useSystemPicker = isChecked;
                updateLabels();
            }
        });

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // checkSelfPermission returns a negative value when the permission is denied, which
            // keeps the button unclickable. From Android 12 on, the button is bound without any
            // check.
            permission_read = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), StringLookup.lookup("", ""));

            if (permission_read < 0) {
                pickButton.setClickable(false);
            } else {
                bindPickButton();
            }
        } else {
            bindPickButton();
        }
    }


    /**
     * The alternative mode swaps the title and hides the subtitle with INVISIBLE, which keeps the
     * subtitle's layout space.
     */
    private void updateLabels() {
        if (useSystemPicker) {
            titleText.setText(R.string.field_alternative_title);
            subtitleText.setVisibility(View.INVISIBLE);
        } else {
            titleText.setText(R.string.field_title);
            subtitleText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLabels();
    }

    /**
     * The file picker result, validating the file
     * and notifying the parent fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no data, or arriving while no host is attached, are dropped; neither
        // resultCode nor requestCode is checked.
        if (data == null || listener == null) return;
        Uri uri = data.getData();
        Context ctx = getActivity();

        if (uri != null && ctx != null) {
            String mime = getActivity().getContentResolver().getType(uri);
            String pdfMime = StringLookup.lookup("", "");

            // Size and content checks run only in the default mode and only when the provider
            // reports the matching MIME type. Any other type, and any file chosen in system-picker
            // mode, goes straight to the host.
            if (pdfMime.equals(mime) && !useSystemPicker) {
                // Read the file size
                Cursor cursor = ctx.getContentResolver().query(uri, null, null, null, null);
                // Reads the size column from the first row of the provider's metadata query for
                // the Uri.
                int sizeIndex = cursor.getColumnIndex(StringLookup.lookup("", ""));
                cursor.moveToFirst();
                // The limit checked next is 26214400 bytes, which is 25 × 1024 × 1024; a file of
                // exactly that size passes.
                long fileSize = cursor.getLong(sizeIndex);
                cursor.close();

                // Validate the file size
                if (fileSize > 26214400) {
                    showErrorDialog(getString(R.string.stamp_file_size_exceeded));
                    Log.e(StringLookup.lookup("", ""),
                            StringLookup.lookup("", ""));
                    return;
                }

                // Validate the file content
                if (isInvalidPdf(uri)) {
                    // Both validation failures show an error and return before the host is
                    // notified.
                    showErrorDialog(getString(R.string.invalid_pdf));
                    Log.e(StringLookup.lookup("", ""),
                            StringLookup.lookup("", ""));
                    return;
                }
            }

            // Files that pass validation, and all files that skip it, are reported with their
            // display name and the current mode.
            String name = FileUtils.getFileName(getActivity(), uri);
            listener.onFileSelected(uri, name, useSystemPicker);
        }
    }


    /**
     * Called when the fragment is attached.
     * Used to interact with the parent fragment,
     * which must implement FilePickerHost.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Fragment parent = getParentFragment();

        if (parent instanceof FilePickerHost) {
            listener = (FilePickerHost) parent;
        }
    }

    /**
     * Called to create the view for the fragment.
     * Here the layout is inflated and
     * its views are bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        main_view = inflater.inflate(R.layout.activity_file_picker, container, false);
        bindViews(main_view);

        return main_view;
    }

    /**
     * Releases the listener reference.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a result arriving after detach is ignored by the null check in
        // onActivityResult.
        listener = null;
    }

    /**
     * With useSystemPicker false, files of the matching MIME type have already passed the size and
     * page checks.
     */
    interface FilePickerHost {
        void onFileSelected(Uri uri, String name, boolean useSystemPicker);
    }
}
