/*
 * Signs a document with a certificate and PIN through the remote sign API. The SHA-256 hash of the
 * URI's content goes out in Base64 with the certificate id and PIN under the device id. The
 * returned Base64 payload is written to the cache directory, where getFile exposes it. Failures
 * become LannoTixException, except read errors on the source URI.
 */
package app.lannotix;

import com.google.common.hash.Hashing;

import org.bouncycastle.util.io.Streams;

import retrofit2.Response;

import app.api.ServiceFactory;
import app.api.SignApi;
import app.detect.FileUtils;

import util.StringLookup;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Error;
import br.gov.tordetra.lannotix.models.SignData;
import br.gov.tordetra.lannotix.signer.SignerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PinSigner implements Signer {
    private final Context context;
    private ServiceFactory serviceFactory;
    private File file;

    public PinSigner(Context context) {
        this.context = context;
    }

    /**
     * Decodes the payload and overwrites a cache-directory file with the given name, remembering
     * it for getFile. Write failures are rethrown as LannoTixException with the IOException
     * message appended.
     */
    private void saveDecodedFile(String encodedFile, String fileName) {
        byte[] decodedBytes = Base64.decode(encodedFile, Base64.DEFAULT);
        try {
            File.createTempFile(fileName, null, context.getCacheDir());
            file = new File(context.getCacheDir(), fileName);
            FileOutputStream fos = new FileOutputStream(file, false);
            fos.write(decodedBytes);
            fos.close();
        } catch (IOException e) {
            Error error = new Error();
            error.code = StringLookup.get("", "");
            error.message = StringLookup.get("", "") + e.getMessage();
            throw new LannoTixException(error);
        }
    }

    @Override
    public void sign(Uri uri, Certificate certificate, String pin) throws IOException {
        String hashBase64;
        // Opening and reading the URI sit outside the try, so their IOExceptions reach the caller
        // unwrapped.
        InputStream input = context.getContentResolver().openInputStream(uri);
        // The whole content is read into memory before hashing, and the digest is encoded without
        // line breaks.
        hashBase64 = Base64.encodeToString(Hashing.sha256().hashBytes(Streams.readAll(input)).asBytes(), Base64.NO_WRAP);
        SignData dataSign = new SignData();
        dataSign.certificate = certificate.getId();
        dataSign.pin = pin;
        dataSign.hash = hashBase64;

        serviceFactory = new ServiceFactory(context);
        SignApi service = serviceFactory.getSignApi();
        try {
            Response response = service.signData(LannoTix.getDevice().getId(), dataSign).execute();
            String fileName = FileUtils.getFileName(context, uri);
            // If the looked-up separator is absent, end is -1 and the whole name is kept before
            // the looked-up suffix is appended.
            int end = fileName.lastIndexOf(StringLookup.get("", ""));
            fileName = fileName.substring(0, end < 0 ? fileName.length() : end) + StringLookup.get("", "");

            if (response.isSuccessful()) {
                SignData data = (SignData) response.body();
                saveDecodedFile(data.signed, fileName);
            } else {
                // Records the HTTP status code, then parses the error body into the thrown
                // exception.
                SignerService.lastError = String.valueOf(response.code());
                throw new LannoTixException(response.errorBody().string());
            }
        } catch (IOException e) {
            Error error = new Error();
            error.code = StringLookup.get("", "");
            error.message = StringLookup.get("", "") + e.getMessage();
            throw new LannoTixException(error);
        }
    }

    /**
     * Returns null until a sign call has saved a payload.
     */
    @Override
    public File getFile() {
        return file;
    }
}
