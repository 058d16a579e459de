/*
 * Runs a five-page wizard that signs one document with a stored certificate. PagesAdapter fixes
 * the page order (0 certificate list, 1 file picker, 2 secret entry, 3 signed file, 4 stamp
 * preview), and the page-change listener sends the user back a page when that page's prerequisite
 * is missing. The child fragments call back into this class through their host interfaces, which
 * fill the shared fields certificate, documentUri, stampData, secret and documentFile. On a
 * SUCCESS broadcast, startSigning either starts SignerService for sign-request documents or runs a
 * PinSignTask or TokenSignTask on a cached copy of the document. Results come back through a local
 * broadcast or the task listener callbacks, and both store documentFile and move to page 3.
 * Receivers are registered in onResume and unregistered in onPause.
 */
package app.certificate.ui2;

import app.certificate.LannoTixFragment;

import app.task.ApiResult;
import app.task.PinSignTask;
import app.task.TokenSignTask;

import app.detect.CacheResult;
import app.detect.CachedFileProvider;
import app.detect.FileUtils;
import app.detect.StringUtils;

import util.Logger;
import util.StringLookup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import actions.ActionType;

import animation.PageTransformer;

import com.orm.SugarRecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.AttachedSignInfo;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.StampSignData;
import br.gov.tordetra.lannotix.signer.SignerService;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class SignDocumentFragment extends LannoTixFragment implements CertificateListFragment.CertificateListener, FilePickerFragment.FilePickerHost, PasswordEntryFragment.SigningListener, CertificateFileFragment.FileActions, StampPreviewFragment.StampPreviewHost, PinSignTask.PinSignListener, TokenSignTask.TokenSignListener {

    /**
     * Pages are addressed by index in the order PagesAdapter adds them, so every setCurrentItem
     * call depends on that order.
     */
    private ViewPager pager;
    /**
     * The child fragments are created in onCreate because onActivityCreated and onFileSelected
     * configure passwordEntryFragment and certificateFileFragment before the pager shows them.
     */
    private CertificateListFragment certificateListFragment;
    private FilePickerFragment filePickerFragment;
    private PasswordEntryFragment passwordEntryFragment;
    private CertificateFileFragment certificateFileFragment;
    private StampPreviewFragment stampPreviewFragment;
    /**
     * Selected signing certificate. onDone sets it on its own when exactly one is stored, and page
     * 1 is blocked while it is null.
     */
    private Certificate certificate;
    /**
     * Source document. Page 2 is blocked while it is null, and it is cleared by onDone.
     */
    private Uri documentUri;
    /**
     * Signed output file returned by a task or broadcast. Page 3 is blocked while it is null, and
     * the file is deleted in onDestroy.
     */
    private File documentFile;
    private String documentName;
    /**
     * Stamp settings from the preview page; only the task route reads it, and startSigning writes
     * the secret into it.
     */
    private StampSignData stampData;
    private String signerName;
    private PinSignTask pinSignTask;
    private TokenSignTask tokenSignTask;
    private boolean cancelled = false;
    private BroadcastReceiver signResultReceiver = null;
    private BroadcastReceiver documentReceiver = null;
    /**
     * PIN or access token, depending on useAccessToken; both are stored by onSign and consumed
     * later by startSigning.
     */
    private String secret = null;
    private Boolean useAccessToken = false;
    /**
     * Chooses the signing route in startSigning: true hands the work to SignerService, false runs
     * a local task.
     */
    private boolean fromSignRequest = false;
    /**
     * Set when the incoming document is over the size limit or fails the PDF check, so
     * onCertificateSelected will not jump ahead with it.
     */
    private boolean tooLarge = false;

    /**
     * Passed unchanged into each AttachedSignInfo built for the local signing tasks.
     */
    private CachedFileProvider signRequestInfo = new CachedFileProvider();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_document, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The pager must be looked up before onDone, because onDone moves it to a page.
        super.onActivityCreated(savedInstanceState);

        pager = requireView().findViewById(R.id.paginated_layout);
        initDialogs(requireView());
        setupToolbar();
        onDone();

        pager.setPageTransformer(true, new PageTransformer());
        pager.setAdapter(new PagesAdapter(getChildFragmentManager()));

        getActivity().setTitle("");

        final Bundle bundle = getArguments();
        // A document can arrive in the fragment arguments. Without arguments the wizard starts
        // empty, as reset by onDone.
        if (bundle != null && !bundle.isEmpty()) {
            documentUri = bundle.getParcelable(StringLookup.a("", ""));
            if (documentUri != null) {
                String mimeType = getActivity().getContentResolver().getType(documentUri);

                // Only a document whose type matches the expected string, outside request mode,
                // gets the size and content checks.
                if (StringLookup.a("", "").equals(mimeType) && !fromSignRequest) {

                    Cursor returnCursor = getActivity().getContentResolver().query(documentUri, null, null, null, null);
                    int sizeIndex = returnCursor.getColumnIndex(StringLookup.a("", ""));
                    returnCursor.moveToFirst();
                    Long fileSize = returnCursor.getLong(sizeIndex);
                    returnCursor.close();
                    // The limit is 25 * 1024 * 1024 = 26,214,400 bytes. Rejected documents keep
                    // documentUri set but mark tooLarge, and the early return also skips setting
                    // documentName and attaching the page listener.
                    if(fileSize > 25 * 1024 * 1024) {
                        showErrorDialog(getString(R.string.load_too_large));
                        Log.e(StringLookup.a("", ""), StringLookup.a("", ""));
                        tooLarge = true;
                        return;
                    }
                    if (isInvalidPdf(documentUri)) {
                        showErrorDialog(getString(R.string.document_is_invalid));
                        Log.e(StringLookup.a("", ""), StringLookup.a("", ""));
                        tooLarge = true;
                        return;
                    }
                }
                else {
                    // Any other type, including a null type (equals on null is false), switches to
                    // request mode. If the type matches but request mode is already on, nothing
                    // changes.
                    if(!StringLookup.a("", "").equals(mimeType)) {
                        fromSignRequest = true;
                        passwordEntryFragment.setAlternateMode(true);
                        certificateFileFragment.setSendAsBinary(true);
                    }
                }

                documentName = FileUtils.getFileName(getActivity(), documentUri);
                passwordEntryFragment.setHelperText(documentName);
            } else {
                showErrorDialog(getString(R.string.get_data_error));
            }
        }

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            // Each guard steps back one page. For example, selecting page 3 while documentFile is
            // null snaps to page 2. Page 4 has no guard.
            @Override
            public void onPageSelected(int i) {
                if (i == 1 && certificate == null) {
                    pager.setCurrentItem(0, true);
                }
                if (i == 2 && documentUri == null) {
                    pager.setCurrentItem(1, true);
                }
                if (i == 3 && documentFile == null) {
                    pager.setCurrentItem(2, true);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        certificateListFragment = new CertificateListFragment();
        filePickerFragment = new FilePickerFragment();
        passwordEntryFragment = new PasswordEntryFragment();
        certificateFileFragment = new CertificateFileFragment();
        stampPreviewFragment = new StampPreviewFragment();
    }

    /**
     * Returns the five child fragments in a fixed order; index 0 is the certificate list and index
     * 4 is the stamp preview.
     */
    private class PagesAdapter extends FragmentPagerAdapter {

        private List fragments = new ArrayList();

        public PagesAdapter(FragmentManager m) {
            super(m);
            fragments.add(certificateListFragment);
            fragments.add(filePickerFragment);
            fragments.add(passwordEntryFragment);
            fragments.add(certificateFileFragment);
            fragments.add(stampPreviewFragment);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }
    }

    /**
     * A null selection is ignored, and a certificate without an email is refused. With an accepted
     * document already loaded, the wizard goes straight to signing or preview; otherwise it goes
     * to the picker.
     */
    @Override
    public void onCertificateSelected(Certificate certificate) {
        if (certificate != null) {
            if (certificate.hasEmail()) {
                this.certificate = certificate;
                if (documentUri != null && !tooLarge) {
                    showSignOrPreview();
                } else {
                    pager.setCurrentItem(1);
                }
            } else {
                showErrorDialog(getString(R.string.certificate_without_email));
            }
        }
    }

    /**
     * Stores the picked document and sets up the downstream pages for its mode. Request documents
     * skip the stamp preview and go to the secret page (2); others go to the preview (4).
     */
    @Override
    public void onFileSelected(Uri uri, String documentName, boolean fromSignRequest) {
        this.documentUri = uri;
        this.documentName = documentName;
        this.fromSignRequest = fromSignRequest;
        passwordEntryFragment.setHelperText(documentName);
        passwordEntryFragment.setAlternateMode(fromSignRequest);
        certificateFileFragment.setSendAsBinary(fromSignRequest);
        if (fromSignRequest) {
            pager.setCurrentItem(2);
        } else {
            showStampPreviewTab();
        }
    }

    @Override
    public Certificate getCertificate() {
        return certificate;
    }

    @Override
    public File getFile() {
        return documentFile;
    }

    /**
     * Only stores the secret and token flag; signing itself starts later, when signResultReceiver
     * gets SUCCESS and calls startSigning.
     */
    @Override
    public void onSign(String secret, Boolean useAccessToken) {
        requestWithCallback(StringLookup.a("", ""));
        this.secret = secret;
        this.useAccessToken = useAccessToken;
    }

    /**
     * New receivers are built on each onResume, which replaces the references that onPause
     * unregisters, so every register has a matching unregister.
     */
    protected void registerReceivers() {
        signResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // CANCELLED shows the cancel state, SUCCESS starts signing with the stored secret,
                // and any other action logs and shows a generic error.
                ActionType actionType = (ActionType) intent.getSerializableExtra(StringLookup.a("", ""));
                switch (actionType) {
                    case CANCELLED:
                        showCancelled();
                        break;
                    case SUCCESS:
                        startSigning();
                        break;
                    default:
                        Logger.log(StringLookup.a("", ""));
                        String error = context.getResources().getString(R.string.unknown_error);
                        showErrorDialog(error);
                }
            }
        };

        documentReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                final boolean[] errorHandled = {false};

                String errorMessage = intent.getExtras().getString(StringLookup.a("", ""));
                intent.getExtras().getString(StringLookup.a("", ""));

                // Open dialogs are dismissed before either outcome is shown.
                dismissAll();

                // A non-empty error message takes priority. Otherwise the signed File is taken
                // from the intent, named on the result page, and shown.
                if (!StringUtils.isNullOrEmpty(errorMessage) && !errorHandled[0]) {
                    errorHandled[0] = true;
                    setRetryText(StringLookup.a("", ""));
                    showErrorDialog(errorMessage);
                } else {
                    if (!errorHandled[0]) {
                        documentFile = (File) intent.getSerializableExtra(StringLookup.a("", ""));
                        certificateFileFragment.setFileName(documentFile.getName());
                        showSignedFileTab();
                    }
                }
            }
        };

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(signResultReceiver, new IntentFilter(StringLookup.a("", "")));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(documentReceiver, new IntentFilter(StringLookup.a("", "")));
    }

    private void showStampPreviewTab() {
        pager.setCurrentItem(4);
    }

    /**
     * Switches to page 3 without animation, after the header padding is adjusted.
     */
    private void showSignedFileTab() {
        adjustToolbarPadding();
        pager.setCurrentItem(3, false);
    }

    /**
     * Hides the up arrow and indents the body text by the action bar height. If the theme has no
     * actionBarSize, 56 dp is converted to pixels instead, for example 112 px at density 2.0.
     */
    private void adjustToolbarPadding() {
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        TextView tv = (TextView) requireView().findViewById(R.id.body_paragraph);
        TypedValue typedValue = new TypedValue();
        int actionBarHeight = 56;
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(typedValue.data, getActivity().getResources().getDisplayMetrics());
        } else {
            actionBarHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, actionBarHeight, getActivity().getResources().getDisplayMetrics());
        }
        tv.setPaddingRelative(actionBarHeight, tv.getPaddingTop(), tv.getPaddingEnd(), tv.getPaddingBottom());
    }

    /**
     * Exports the signed file to a destination URI. The whole of documentFile is read into a
     * buffer sized to its length, then written through a descriptor opened by the content
     * resolver. With a null uri the bytes are read but not written, and an IOException is only
     * logged.
     */
    @Override
    public void onFileSelected(Uri uri) {
        try {
            FileInputStream in = new FileInputStream(documentFile);
            byte[] buf = new byte[(int) documentFile.length()];
            in.read(buf);
            in.close();

            ParcelFileDescriptor pfd = null;
            if (uri != null) {
                pfd = getContext().getContentResolver().openFileDescriptor(uri, StringLookup.a("", ""));
                FileOutputStream fileOutputStream =
                        new FileOutputStream(pfd.getFileDescriptor());
                fileOutputStream.write(buf);
                fileOutputStream.close();
                pfd.close();
            }
        } catch (IOException e) {
            Logger.log(StringLookup.a("", ""));
        }
    }

    @Override
    public String getSignerName() {
        return signerName;
    }

    @Override
    public void onOwnerChanged(String owner) {
        this.signerName = owner;
    }

    /**
     * Clears all document state. If exactly one Certificate row exists it is preselected and the
     * wizard opens on the picker (1); with zero or several rows it opens on the list (0).
     */
    @Override
    public void onDone() {
        documentUri = null;
        documentName = "";
        documentFile = null;
        if (SugarRecord.count(Certificate.class) == 1) {
            certificate = SugarRecord.first(Certificate.class);
            pager.setCurrentItem(1);
        } else {
            pager.setCurrentItem(0);
        }
    }

    /**
     * Called from the stamp preview with the chosen stamp; it moves to the secret page, where
     * onSign continues the flow.
     */
    @Override
    public void sign(StampSignData stampSignData) {
        stampData = stampSignData;
        pager.setCurrentItem(2);
    }

    /**
     * Dialogs and loading are cleared first. Null data shows a generic error. Success stores the
     * signed file and opens page 3, and failure shows the task's message, with an empty message
     * replaced by a fallback text.
     */
    @Override
    public void onPinSignResult(final ApiResult result) {
        dismissAll();
        hideLoading();

        CacheResult data = (CacheResult) result.getData();
        if (data != null) {
            if (result.isSuccess()) {
                documentFile = data.getFile();
                Log.d(StringLookup.a("", ""), StringLookup.a("", "") + documentName);
                certificateFileFragment.setFileName(documentFile.getName());
                showSignedFileTab();
            } else {
                String message = data.getMessage();
                if (message.isEmpty()) {
                    message = StringLookup.a("", "");
                }
                showErrorDialog(message);
            }
        } else {
            showErrorDialog(StringLookup.a("", ""));
            return;
        }
    }

    /**
     * Same handling as onPinSignResult, for the token route.
     */
    @Override
    public void onTokenSignResult(final ApiResult result) {
        dismissAll();
        hideLoading();

        CacheResult data = (CacheResult) result.getData();
        if (data != null) {
            if (result.isSuccess()) {
                documentFile = data.getFile();
                Log.d(StringLookup.a("", ""), StringLookup.a("", "") + documentName);
                certificateFileFragment.setFileName(documentFile.getName());
                showSignedFileTab();
            } else {
                String message = data.getMessage();
                if (message.isEmpty()) {
                    message = StringLookup.a("", "");
                }
                showErrorDialog(message);
            }
        } else {
            showErrorDialog(StringLookup.a("", ""));
            return;
        }
    }

    /**
     * Needs at least two arguments: args[0] is the progress label and args[1] a decimal integer
     * string, for example "40" becomes 40.
     */
    @Override
    public void onPinSignProgress(String... args) {
        Logger.log(StringLookup.a("", "") + args[0] + StringLookup.a("", "") + args[1]);
        updateProgress(args[0], Integer.parseInt(args[1]));
    }

    /**
     * Reached when the PIN task ends without a result. It closes dialogs and shows an error
     * instead of moving on.
     */
    @Override
    public void onSignAborted() {
        dismissAll();
        hideLoading();
        showErrorDialog(StringLookup.a("", ""));
    }

    @Override
    public Uri getFileUri() {
        return documentUri;
    }

    @Override
    public void onTokenSignProgress(String... args) {
        Logger.log(StringLookup.a("", "") + args[0] + StringLookup.a("", "") + args[1]);
        updateProgress(args[0], Integer.parseInt(args[1]));
    }

    @Override
    public void onTokenSignAborted() {
        dismissAll();
        hideLoading();
        showErrorDialog(StringLookup.a("", ""));
    }

    /**
     * Shows the progress dialog and, once the task exists, gives it a cancel action that
     * interrupts the task unless it is already cancelled.
     */
    @Override
    public void onPinSignStarted() {
        showProgress(getString(R.string.cancelling_sign));
        if (pinSignTask != null) {
            setCancelAction(new Runnable() {
                @Override
                public void run() {
                    if (!pinSignTask.isCancelled()) {
                        pinSignTask.cancel(true);
                    }
                }
            }, getActivity());
        }
    }

    /**
     * Token-route counterpart of onPinSignStarted; cancelling goes through cancelTokenSign.
     */
    @Override
    public void onTokenSignStarted() {
        showProgress(getString(R.string.cancelling_sign));
        if (tokenSignTask != null) {
            setCancelAction(() -> {
                cancelTokenSign();
            }, getActivity());
        }
    }

    /**
     * A document of the expected type goes to the stamp preview (4); any other type goes directly
     * to the secret page (2).
     */
    private void showSignOrPreview() {
        if (hasExpectedMimeType(documentUri)) {
            showStampPreviewTab();
        } else {
            pager.setCurrentItem(2);
        }
    }

    private void cancelTokenSign() {
        if (!tokenSignTask.isCancelled()) {
            tokenSignTask.cancel(true);
        }
    }

    private void showSigningProgress() {
        showProgress(getString(R.string.signing_document));
    }

    /**
     * In request mode, a missing network stops the flow with an error. Otherwise the certificate
     * id, URI, secret and flag go to SignerService, and no task callback follows. In local mode, a
     * fresh task is built per call, the secret goes into stampData as a token or PIN, and the
     * document is copied to a cache file first.
     */
    private void startSigning() {
        showSigningProgress();

        if (fromSignRequest) {
            if (!isNetworkAvailable()) {
                showErrorDialog(StringLookup.a("", ""));
                return;
            }

            Intent intent = new Intent(getActivity(), SignerService.class);
            intent.putExtra(StringLookup.a("", ""), certificate.getId());
            intent.putExtra(StringLookup.a("", ""), documentUri);
            intent.putExtra(StringLookup.a("", ""), secret);
            intent.putExtra(StringLookup.a("", ""), useAccessToken);
            Log.e(StringLookup.a("", ""), StringLookup.a("", ""));
            getActivity().startService(intent);
        } else {
            if (useAccessToken) {
                tokenSignTask = new TokenSignTask(this, getActivity());
                stampData.setAccessToken(secret);
                tokenSignTask.execute(new AttachedSignInfo(stampData, certificate.getId(), copyUriToFile(documentUri, getActivity()), documentName, signRequestInfo));
            } else {
                pinSignTask = new PinSignTask(this, getActivity());
                stampData.setPin(secret);
                pinSignTask.execute(new AttachedSignInfo(stampData, certificate.getId(), copyUriToFile(documentUri, getActivity()), documentName, signRequestInfo));
            }
        }
    }

    /**
     * True only when an active network exists and is connected or connecting.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = getContext().getSystemService(ConnectivityManager.class);
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }


    /**
     * For URIs whose scheme matches the lookup string, reads the name column from the content
     * resolver. A missing column (-1) or a failed query leaves the result null, and query errors
     * are logged rather than thrown.
     */
    public String getFileName(Context context, Uri uri) {
        String result = null;
        if (StringLookup.a("", "").equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(StringLookup.a("", ""));
                    if (columnIndex != -1) {
                        result = cursor.getString(columnIndex);
                    }
                }
            } catch (Exception e) {
                Log.w(StringLookup.a("", ""), StringLookup.a("", "") + uri, e);
            }
        }

        // Fallback: usa o último segmento da URI
        if (result == null) {
            // For example, a path ending in /docs/report.pdf yields report.pdf.
            result = uri.getLastPathSegment();
        }
        return result;
    }
    /**
     * Copies the content behind a URI into a cache temp file that keeps the source extension, and
     * returns the file or null on failure.
     */
    private File copyUriToFile(Uri uri, Context context) {
        File tempFile = null;
        try {
            String fileName = getFileName(context, uri);
            if (fileName == null) fileName = StringLookup.a("", "");
            String ext = "";
            int dot = fileName.lastIndexOf('.');
            // The dot must come after the first character: "a.pdf" gives ".pdf", while "file" or
            // ".hidden" gives no extension, so the temp name gets no suffix.
            if (dot > 0) {
                ext = fileName.substring(dot);
            }
            tempFile = File.createTempFile(StringLookup.a("", ""), ext, context.getCacheDir());
            tempFile.deleteOnExit();
            try (InputStream inputStream = context.getContentResolver().openInputStream(uri);
                 OutputStream outputStream = new FileOutputStream(tempFile)) {

                if (inputStream == null) {
                    Log.e(StringLookup.a("", ""), StringLookup.a("", "") + uri);
                    Toast.makeText(context, StringLookup.a("", ""), Toast.LENGTH_SHORT).show();
                    return null;
                }
                // Streams in 4 KB chunks until read returns -1, so the whole document is never
                // held in memory.
                byte[] buffer = new byte[4 * 1024];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                outputStream.flush();
                return tempFile;
            }
        } catch (FileNotFoundException e) {
            Log.e(StringLookup.a("", ""), StringLookup.a("", "") + uri, e);
            Toast.makeText(context, StringLookup.a("", ""), Toast.LENGTH_SHORT).show();
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete(); // Limpa o arquivo temporário se a cópia falhar
            }
            return null;
        } catch (IOException e) {
            Log.e(StringLookup.a("", ""), StringLookup.a("", ""), e);
            Toast.makeText(context, StringLookup.a("", ""), Toast.LENGTH_SHORT).show();
            if (tempFile != null && tempFile.exists()) {
                tempFile.delete(); // Limpa o arquivo temporário se a cópia falhar
            }
            return null;
        }
    }
    /**
     * False when the fragment is detached, when the resolver reports no type, or when the type
     * differs from the expected string.
     */
    private boolean hasExpectedMimeType(Uri uri) {
        // Primeiro, verifique se a activity não é nula
        if (getActivity() != null) {
            String mimeType = getActivity().getContentResolver().getType(uri);
            if (mimeType != null && mimeType.equals(StringLookup.a("", ""))) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregistering in onPause, so broadcasts are only handled while the
        // fragment is resumed.
        registerReceivers();
    }

    /**
     * Reports whether the document cannot be used as a PDF. The content is copied to a cache file
     * because Pdfium opens it through a ParcelFileDescriptor on a real file. A null document or a
     * zero-page document counts as invalid, and so does any exception.
     */
    private boolean isInvalidPdf(Uri uri) {
            try {
                InputStream in =  getContext().getContentResolver().openInputStream(uri);
                File docFile = File.createTempFile(StringLookup.a("", ""), StringLookup.a("", ""), getContext().getCacheDir());
                FileOutputStream out = new FileOutputStream(docFile);

                byte[] buffer = new byte[1024];
                int len;

                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }

                in.close();
                out.flush();
                out.close();

                PdfiumCore core = new PdfiumCore(getContext());
                PdfDocument testDocument = core.newDocument(ParcelFileDescriptor.open(docFile, ParcelFileDescriptor.MODE_READ_ONLY), null);

                boolean error = null == testDocument || 0 == core.getPageCount(testDocument);

                if (null != testDocument) {
                    core.closeDocument(testDocument);
                }
                // The temporary copy is removed on the normal path once the page count has been
                // read.
                docFile.delete();
                return error;
            } catch (Exception error) {
                Log.e(StringLookup.a("", ""), StringLookup.a("", ""), error);
                return true;
            }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both receivers while paused; onResume creates and registers new ones.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(signResultReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(documentReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The signed output lives only as long as the fragment, whether or not it was exported
        // through onFileSelected(Uri).
        if (documentFile != null) {
            documentFile.delete();
        }
    }
}
