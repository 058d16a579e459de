package app.certificate.ui2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import app.detect.CachedFileProvider;
import app.detect.PageOffsetCalculator;
import app.lannotix.LannoTixException;
import app.lannotix.PinSigner;
import app.lannotix.Signer;
import app.lannotix.SignerFactory;
import app.lannotix.TokenSigner;
import app.task.ApiResult;
import app.task.PinSignTask;
import app.task.TokenSignTask;

import br.gov.tordetra.lannotix.Fresh;
import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.AttachedSignInfo;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Device;
import br.gov.tordetra.lannotix.models.StampSignData;
import br.gov.tordetra.lannotix.signer.SignerService;
import br.gov.tordetra.lannotix.ui.activities.GeralActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import prefs.Preferences;
import util.StringLookup;

/** J9, signing a PDF: Home opens the sign screen for a document; the sign tasks and signers end in their I/O path. */
@RunWith(RobolectricTestRunner.class)
public class SignDocumentTest {

    private static final Uri DOCUMENT = Uri.parse("content://documents/contrato.pdf");

    /** The host's part: the document provider behind the uri a picker or another app hands over. */
    public static class Documents extends ContentProvider {
        static File file;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "application/pdf";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file.getName(), file.length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private Certificate certificate;

    @Before
    public void registeredDeviceWithACertificateAndADocument() throws IOException {
        Fresh.install();
        Device.create(7L, "phone", "key", "push", false, null);
        Preferences.getInstance(app).setAtestadoAte(System.currentTimeMillis() + 600000);
        certificate = Certificate.create("ANA SILVA");
        certificate.emailRecuperacao = "ana@example.com";
        certificate.installation = "inst-1";
        certificate.save();

        Documents.file = new File(app.getFilesDir(), "contrato.pdf");
        try (PDDocument document = new PDDocument()) {
            document.addPage(new PDPage(PDRectangle.A4));
            document.save(Documents.file);
        }
        Robolectric.setupContentProvider(Documents.class, DOCUMENT.getAuthority());
    }

    @Test
    public void homeOpensTheSignScreenForADocumentAndTheGatesFirstAnswerEndsIt() {
        Intent open = new Intent(app, GeralActivity.class)
                .setAction(StringLookup.a("", ""))
                .putExtra(StringLookup.a("", ""), DOCUMENT);
        ActivityController<GeralActivity> home = Robolectric.buildActivity(GeralActivity.class, open);

        // The certificate page asks the gate; every action is "", so its answer reaches the screen's own receivers:
        // the sign one starts a sign request at once, the document one takes the answer for the signed file.
        ClassCastException end = assertThrows(ClassCastException.class, home::setup);

        assertTrue(end.getMessage().contains("ActionType cannot be cast to class java.io.File"));
        assertTrue(home.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof SignDocumentFragment);
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(SignerService.class.getName(), request.getComponent().getClassName());
        // every key is "": of the certificate, document, PIN and flag only the last (the flag) is left
        assertEquals(1, request.getExtras().size());
    }

    @Test
    public void theStampedSignTasksEndInTheirIoErrorPathWithNoSignedFile() {
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        List<String> calls = new ArrayList<>();
        List<ApiResult> results = new ArrayList<>();
        StampSignData stamp = new StampSignData(new PageOffsetCalculator().new ScrollOffset(224, 390), Documents.file, 0);
        AttachedSignInfo info = new AttachedSignInfo(stamp, certificate.getId(), Documents.file, "contrato.pdf", new CachedFileProvider());

        // the tasks hold their listeners weakly: keep them reachable until the results are read
        PinSignTask.PinSignListener pin = new PinSignTask.PinSignListener() {
            public void onPinSignResult(ApiResult result) { calls.add("pin result"); results.add(result); }
            public void onPinSignProgress(String... args) { calls.add("pin progress"); }
            public void onSignAborted() { calls.add("pin aborted"); }
            public void onPinSignStarted() { calls.add("pin started"); }
        };
        TokenSignTask.TokenSignListener token = new TokenSignTask.TokenSignListener() {
            public void onTokenSignResult(ApiResult result) { calls.add("token result"); results.add(result); }
            public void onTokenSignProgress(String... args) { calls.add("token progress"); }
            public void onTokenSignAborted() { calls.add("token aborted"); }
            public void onTokenSignStarted() { calls.add("token started"); }
        };
        new PinSignTask(pin, app).execute(info);
        new TokenSignTask(token, app).execute(info);
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        Reference.reachabilityFence(pin);
        Reference.reachabilityFence(token);

        assertEquals(List.of("pin started", "token started", "pin result", "token result"), calls);
        for (ApiResult result : results) {
            assertFalse(result.isSuccess());
            assertTrue(result.getException() instanceof IOException);
            assertNull(result.getData());
        }
    }

    @Test
    public void eachSignerEndsARefusedRequestWithAMessageForTheScreen() {
        for (boolean withToken : new boolean[]{false, true}) {
            Signer signer = SignerFactory.create(app, withToken);
            assertEquals(withToken ? TokenSigner.class : PinSigner.class, signer.getClass());

            LannoTixException refused = assertThrows(LannoTixException.class, () -> signer.sign(DOCUMENT, certificate, "12345678"));

            // SignerService sends this message as the error when no HTTP code came back
            assertFalse(refused.getError().message.isEmpty());
            assertNull(SignerService.lastError);
            assertNull(signer.getFile());
        }
    }
}
