/*
 * Signs the content at a given Uri with a stored certificate on a worker thread. It then
 * broadcasts under ACTION_SIGN either the signer's output or an error message. The request carries
 * the Uri, the certificate's database id, the PIN and a flag that SignerFactory uses when creating
 * the Signer. Each caught exception type maps to one EXTRA_ERROR string. For LannoTixException,
 * the static lastError, when set, selects the message and is also sent as EXTRA_LAST_ERROR.
 */
package br.gov.tordetra.lannotix.signer;

import app.detect.StringUtils;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import app.lannotix.Signer;
import app.lannotix.SignerFactory;
import app.lannotix.LannoTixException;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;

import com.orm.SugarRecord;

import java.io.FileNotFoundException;
import java.io.IOException;

import util.StringLookup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class SignerService extends IntentService {
    public final static String EXTRA_URI = StringLookup.get("","");
    public final static String EXTRA_CERTIFICATE_ID = StringLookup.get("","");
    public final static String EXTRA_PIN = StringLookup.get("","");
    public final static String ACTION_SIGN = StringLookup.get("","");
    public final static String EXTRA_ERROR = StringLookup.get("","");
    public final static String EXTRA_SIGNATURE = StringLookup.get("","");
    public final static String EXTRA_FLAG = StringLookup.get("","");
    public final static String EXTRA_LAST_ERROR = StringLookup.get("","");
    /**
     * This field is public and static, so it is shared across requests and any class can write it.
     * It is cleared at the start of each request.
     */
    public static String lastError;

    public SignerService() {
// Used to name the worker thread, important only for debugging.
        super(StringLookup.get("",""));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        lastError = null;
        Uri uri = intent.getParcelableExtra(EXTRA_URI);
        // A missing id extra yields 0, which is then looked up like any other id.
        Long certificateId = intent.getLongExtra(EXTRA_CERTIFICATE_ID, 0);
        String pin = intent.getStringExtra(EXTRA_PIN);
        Boolean hasToken = intent.getBooleanExtra(EXTRA_FLAG, false);
        Intent resultIntent = new Intent(ACTION_SIGN);
        try {
            Certificate certificate = SugarRecord.findById(Certificate.class, certificateId);
            // hasToken comes from EXTRA_FLAG and is false when the extra is absent.
            Signer signer = SignerFactory.create(this, hasToken);
            signer.sign(uri, certificate, pin);
            resultIntent.putExtra(EXTRA_SIGNATURE, signer.getFile());
        } catch (FileNotFoundException fnfe) {
            // FileNotFoundException is a subclass of IOException, so its handler has to come
            // before the general IOException one. Java rejects the reverse order.
            resultIntent.putExtra(EXTRA_ERROR, StringLookup.get("",""));
        } catch (OutOfMemoryError oome) {
            // OutOfMemoryError is an Error, not an Exception, so only this explicit handler keeps
            // it from ending the worker.
            resultIntent.putExtra(EXTRA_ERROR, StringLookup.get("",""));
        } catch (LannoTixException exception) {
            // With no lastError recorded, the exception's own message is used. Otherwise two
            // specific lastError values map to fixed messages, and any other value falls back to
            // the exception message.
            if (StringUtils.isNull(lastError)) {
                String error = exception.getError().message;
                resultIntent.putExtra(EXTRA_ERROR, error);
            } else {
                resultIntent.putExtra(EXTRA_LAST_ERROR, lastError);
                if (lastError.equals(StringLookup.get("",""))) {
                    resultIntent.putExtra(EXTRA_ERROR, StringLookup.get("",""));
                } else if (lastError.equals(StringLookup.get("",""))) {
                    resultIntent.putExtra(EXTRA_ERROR, getString(R.string.access_denied));
                } else {
                    String error = exception.getError().message;
                    resultIntent.putExtra(EXTRA_ERROR, error);
                }
            }

        } catch (IOException e) {
            // The IOException message is appended to a fixed prefix.
            String error = StringLookup.get("","") + e.getMessage();
            resultIntent.putExtra(EXTRA_ERROR, error);
        }

        // A single broadcast carries either EXTRA_SIGNATURE or EXTRA_ERROR, depending on which
        // branch ran.
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);

    }
}
