/*
 * Contract for signing a URI's content with a certificate and a secret, then returning the
 * produced file.
 */
package app.lannotix;

import android.net.Uri;

import br.gov.tordetra.lannotix.models.Certificate;

import java.io.File;
import java.io.IOException;

public interface Signer {
    void sign(Uri uri, Certificate certificate, String pin) throws IOException;
    File getFile();
}
