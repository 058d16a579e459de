package app.certificate.ui2;

import app.certificate.LannoTixFragment;

import util.Logger;
import util.StringLookup;

import androidx.core.content.ContextCompat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import br.gov.tordetra.lannotix.R;

import java.io.File;

/**
 * Fragment to share the file or to pick another one.
 */
public class CertificateFileFragment extends LannoTixFragment {
    private FileActions listener;

    private boolean alternateFileType = false;

    private TextView fileNameText;
    private TextView titleText;

    private Button shareButton;
    private Button importButton;
    private Button doneButton;

    private MenuItem backMenuItem;

    private String fileName = "";

    interface FileActions {
        File getFile();

        void onFileSelected(Uri file);

        void onDone();
    }

    /**
     * Check if we have the required permission
     *
     * @return true if the permission is granted or not needed
     */
    private boolean hasPermission() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            showErrorDialog(StringLookup.get("", ""));
            return false;
        }

        // Granted, or not needed on newer versions
        return ContextCompat.checkSelfPermission(activity, StringLookup.get("", ""))
                == PackageManager.PERMISSION_GRANTED || Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * Share file button action
     */
    private void onShareClicked(View v) {
        // Share file
        shareFile();
    }

    /**
     * Import file button action
     */
    private void onImportClicked(View v) {
        openFilePicker();
    }

    /**
     * Opens a share dialog for the file if the permission is granted
     */
    private void shareFile() {
        Logger.log(StringLookup.get("", ""));
        final Context context = getActivity();

        if (listener == null || context == null) {
            return;
        }

        Intent shareIntent = new Intent(StringLookup.get("", ""));
        Uri fileUri = FileProvider.getUriForFile(context,
                context.getString(R.string.certificate_provider),
                listener.getFile());

        if (!hasPermission()) {
            return;
        }

        if (alternateFileType) {
            shareIntent.setType(StringLookup.get("", ""));
        } else {
            shareIntent.setType(StringLookup.get("", ""));
        }
        shareIntent.putExtra(StringLookup.get("", ""), fileUri);
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(StringLookup.get("", ""), fileName);

        startActivity(Intent.createChooser(shareIntent, StringLookup.get("", "")));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle back/cancel item click
        if (item.getItemId() == R.id.button_cancel) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sets which of the two file types is used
     *
     * @param b {boolean} whether to use the alternate file type
     */
    public void setAlternateFileType(boolean b) {
        alternateFileType = b;
    }

    public void setSendAsBinary(boolean b) { setAlternateFileType(b); }

    /**
     * Receives the file picked by the user.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(StringLookup.get("", ""));
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && listener != null) {
            Uri uri = data.getData(); // The Uri to the file
            Logger.log(StringLookup.get("", "") + uri);
            listener.onFileSelected(uri);
        }
    }

    /**
     * Sets the file name to be displayed.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        fileNameText.setText(fileName);
    }

    /**
     * Called when the fragment is attached to its context.
     * Gets a reference to the parent fragment.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        final Fragment parent = getParentFragment();
        if (parent instanceof FileActions) {
            this.listener = (FileActions) parent;
        }
    }


    /**
     * Opens a file picker to select a file.
     */
    public void openFilePicker() {
        Intent findIntent = new Intent(StringLookup.get("", ""));
        findIntent.addCategory(StringLookup.get("", ""));
        if (alternateFileType) {
            findIntent.setType(StringLookup.get("", ""));
        } else {
            findIntent.setType(StringLookup.get("", ""));
        }
        findIntent.putExtra(StringLookup.get("", ""), fileName);
        startActivityForResult(findIntent, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.sign_menu, menu);

        // Get reference to the back menu item
        backMenuItem = menu.findItem(R.id.button_cancel);
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_lannotix_file, container, false);

        // Initialize dialogs
        initDialogs(v);

        // Initialize views
        fileNameText = v.findViewById(R.id.filename);
        titleText = v.findViewById(R.id.instruction_text);

        shareButton = v.findViewById(R.id.share_button);
        importButton = v.findViewById(R.id.import_button);
        doneButton = v.findViewById(R.id.button);

        if (alternateFileType) {
            titleText.setText(R.string.signing_file_share_instructions);
        } else {
            titleText.setText(R.string.signing_file_share_instructions_pdf);
        }

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener should be set in onAttach, but just in case, bail if it's not there
                if (listener == null) {
                    return;
                }

                listener.onDone();
            }
        });

        // Set up button listeners
        shareButton.setOnClickListener(this::onShareClicked);
        importButton.setOnClickListener(this::onImportClicked);

        return v;
    }

    /**
     * Releases the reference to the listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
