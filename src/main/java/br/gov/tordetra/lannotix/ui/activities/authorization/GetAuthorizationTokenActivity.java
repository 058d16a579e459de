/*
 * Drives an incoming authorization request to the screen that grants it. The request comes either
 * as a serialized extra read in onCreate or, when that is absent, from a QR code scanned on the
 * first onResume, and it is stored in the shared oauthRequest field. Starting the flow registers a
 * one-shot local broadcast receiver and then calls authenticate. A cancelled action shows a
 * permission error, and any other action type runs a CertificateLoadTask. The task callbacks
 * reconcile the stored certificates with the API result, narrow them by the request's ni, and hand
 * off to a grant or selection activity that replaces this one.
 */
package br.gov.tordetra.lannotix.ui.activities.authorization;

import com.google.common.base.Predicate;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import errors.ErrorHandler;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import actions.ActionType;

import util.StringLookup;

import com.orm.SugarRecord;

import app.detect.NetworkUtils;
import app.task.ApiResult;
import app.task.CertificateLoadTask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.OAuthRequest;
import br.gov.tordetra.lannotix.ui.activities.BaseLannoTixActivity;
import br.gov.tordetra.lannotix.ui.activities.GeralActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public class GetAuthorizationTokenActivity extends BaseLannoTixActivity implements CertificateLoadTask.RequestListener {

    /**
     * Set either by readExtras or by parseRequest, before startFlow can run. The task callbacks
     * call getNi on it without a null check, so this order must hold.
     */
    private OAuthRequest oauthRequest = null;
    private CertificateLoadTask task;

    /**
     * Makes onResume start the flow or the scanner only once. Coming back from the scanner fires
     * onResume again, and without this flag the scanner would reopen in a loop.
     */
    private boolean resumed = false;
    private BroadcastReceiver authReceiver;

    /**
     * The receiver is registered before authenticate is called, so the broadcast that answers the
     * authentication is already being listened for when it is sent.
     */
    private void beginAuthorization() {
        registerAuthReceiver();
        authenticate(StringLookup.lookup("", ""));
    }

    /**
     * Returns the same list instance when ni is null or empty. Otherwise it returns a new list
     * holding only the certificates whose ni equals it. For example, with ni "123" and
     * certificates whose ni values are "123", "456" and "123", the result holds the first and
     * third certificates.
     */
    private List<Certificate> filterByNi(final List<Certificate> certificates, final String ni) {
        List<Certificate> foundCerts = certificates;
        if (ni != null && !ni.isEmpty()) {
            try {
                foundCerts = Lists.newArrayList(Iterables.<Certificate>filter(certificates, new Predicate<Certificate>() {
                    @Override
                    public boolean apply(Certificate certificate) {
                        return certificate.ni.equals(ni);
                    }
                }));
            } catch (NoSuchElementException e) {
                foundCerts = new ArrayList<>();
            }
        }
        return foundCerts;
    }

    private Certificate findCertificate(String id) {
        return Certificate.findByInstallation(id);
    }

    /**
     * Checks connectivity at the moment of routing: with no network the offline grant screen is
     * opened, otherwise the online one.
     */
    private void routeToGrant(Certificate cert, OAuthRequest oauthRequest) {
        boolean isConnected = NetworkUtils.isNetworkConnected(this);
        if (!isConnected) {
            openGrantAuthOffline(cert, oauthRequest);
        } else {
            openGrantAuth(cert, oauthRequest);
        }
    }

    /**
     * The request travels under a looked-up extra key. finish() removes this activity, so pressing
     * back on the next screen does not land here again.
     */
    private void openSelectCert(OAuthRequest oAuthRequest) {
        Intent it = new Intent(GetAuthorizationTokenActivity.this, SelCertForAuthActivity.class);
        it.putExtra(StringLookup.lookup("", ""), oAuthRequest);
        startActivity(it);
        finish();
    }

    private void openGrantAuth(Certificate cert, OAuthRequest oAuthRequest) {
        Intent it = new Intent(GetAuthorizationTokenActivity.this, GrantAuthActivity.class);
        it.putExtra(StringLookup.lookup("", ""), oAuthRequest);
        it.putExtra(StringLookup.lookup("", ""), cert.getId());
        startActivity(it);
        finish();
    }

    private void openGrantAuthOffline(Certificate cert, OAuthRequest oAuthRequest) {
        Intent it = new Intent(GetAuthorizationTokenActivity.this, GrantAuthOfflineActivity.class);
        it.putExtra(StringLookup.lookup("", ""), oAuthRequest);
        it.putExtra(StringLookup.lookup("", ""), cert.getId());
        startActivity(it);
        finish();
    }

    /**
     * If the scanned text fails to build an OAuthRequest (IllegalArgumentException), an error is
     * shown and the scanner is reopened so the user can scan again. On success, the field is set
     * before startFlow runs.
     */
    private void parseRequest(String oauthRequestJson) {
        try {
            this.oauthRequest = new OAuthRequest(oauthRequestJson, Boolean.FALSE);
            startFlow();
        } catch (IllegalArgumentException ex) {
            Log.d(StringLookup.lookup("", ""), "");
            ErrorHandler.show(this, getString(R.string.parametros_invalidos));
            startQrScan();
        }
    }

    /**
     * Leaves oauthRequest null when the intent has no extras, and that null is what makes onResume
     * open the QR scanner instead of starting the flow.
     */
    private void readExtras() {
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            this.oauthRequest = (OAuthRequest) extras.getSerializable(StringLookup.lookup("", ""));
        }
    }

    private void startFlow() {
        beginAuthorization();
    }

    private void startRequest() {
        this.task = new CertificateLoadTask(this);
        task.execute();
    }

    private void startQrScan() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setPrompt(getString(R.string.para_continuar_e_necessario_solicitar_uma_operacao_em_seu_site_de_origem));
        integrator.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        integrator.initiateScan();
    }

    /**
     * When a request exists and its source differs from the looked-up value, GeralActivity is
     * brought forward with CLEAR_TOP and a bundle of fixed values (0 and 1004 among them). In
     * every other case, including a null request after a cancelled scan, the activity simply
     * finishes.
     */
    private void returnToApp() {
        if (this.oauthRequest != null && !this.oauthRequest.getSource().equals(StringLookup.lookup("", ""))) {
            Intent it = new Intent(GetAuthorizationTokenActivity.this, GeralActivity.class);
            it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putInt(StringLookup.lookup("", ""), 0);
            bundle.putString(StringLookup.lookup("", ""), StringLookup.lookup("", ""));
            bundle.putString(StringLookup.lookup("", ""), "");
            bundle.putInt(StringLookup.lookup("", ""), 1004);
            it.putExtras(bundle);
            startActivity(it);
        } else {
            finish();
        }
    }

    //sincroniza os certificados do aparelho com os retornados pela API
    private List<Certificate> mergeCertificates(List<Certificate> foundCerts) {
        // An empty API list returns an empty result and leaves the database untouched. Otherwise
        // each stored certificate is matched to an API certificate by installation. Its recovery
        // email, pin-check flag and X.509 email are copied over and saved when they differ. A
        // stored certificate with no match is deleted. Example: stored A and B with API A and C
        // gives A updated, B deleted and the result [A]; C is not added.
        final List<Certificate> storedCerts = SugarRecord.listAll(Certificate.class);
        if (foundCerts.isEmpty()) {
            return new ArrayList<>();
        } else {
            Iterator<Certificate> iterator = storedCerts.iterator();
            while (iterator.hasNext()) {
                final Certificate stored = iterator.next();
                try {
                    final Certificate cert = Iterables.<Certificate>find(foundCerts, new Predicate<Certificate>() {
                        @Override
                        public boolean apply(Certificate c) {
                            return c.installation.equals(stored.installation);
                        }
                    });

                    String emailRecup = cert.emailRecuperacao;
                    if (emailRecup != stored.emailRecuperacao) {
                        stored.emailRecuperacao = emailRecup;
                        SugarRecord.save(stored);
                    }

                    boolean checagemPinNecessaria = cert.isPinCheckRequired();
                    if (checagemPinNecessaria != stored.isPinCheckRequired()) {
                        stored.checagemPinNecessaria = cert.checagemPinNecessaria;
                        SugarRecord.save(stored);
                    }

                    String emailX509 = cert.emailX509;
                    if (emailX509 != stored.emailX509) {
                        stored.emailX509 = emailX509;
                        SugarRecord.save(stored);
                    }

                } catch (NoSuchElementException e) {
                    //certificado não está mais disponível, portanto remove do aparelho também
                    SugarRecord.delete(stored);
                    // Removing through the iterator keeps the loop valid; calling
                    // storedCerts.remove here would throw ConcurrentModificationException on the
                    // next call to next().
                    iterator.remove();
                }
            }
            return storedCerts;
        }
    }

    /**
     * Exactly one certificate with the ni goes straight to a grant screen. Zero or several go to
     * the selection screen, which lists the matches or shows its own not-found error.
     */
    private void routeCertificates(final List<Certificate> certificates, final String ni) {
        List<Certificate> foundCerts = filterByNi(certificates, ni);
        if (foundCerts.size() == 1) {
            //APENAS 1 CERTIFICADO COM O NI
            Certificate cert = findCertificate(foundCerts.get(0).installation);
            routeToGrant(cert, oauthRequest);
        } else {
            openSelectCert(oauthRequest);
        }
    }

    @Override
    public void onTaskStarted() {
        showLoadingMessage(getString(R.string.buscando_certificados));
    }

    /**
     * A null or failed result falls back to the stored certificates unchanged, so routing still
     * works without the API. The cast assumes that the data of a successful result is a
     * List<Certificate>.
     */
    @Override
    public void onTaskResult(ApiResult result) {
        dismissAll();
        String ni = this.oauthRequest.getNi();

        List<Certificate> foundCerts;
        if (result != null && result.isSuccess()) {
            List<Certificate> APICerts = (List<Certificate>) result.getData();
            foundCerts = mergeCertificates(APICerts);
        } else {
            foundCerts = SugarRecord.listAll(Certificate.class);
        }
        routeCertificates(foundCerts, ni);
    }

    /**
     * Any previous receiver is unregistered before a new one replaces it, so repeated flows do not
     * stack receivers. The receiver also unregisters itself on its first broadcast, so it handles
     * exactly one event.
     */
    protected void registerAuthReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
        authReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ActionType type = (ActionType) intent.getSerializableExtra(StringLookup.lookup("", ""));
                LocalBroadcastManager.getInstance(GetAuthorizationTokenActivity.this).unregisterReceiver(authReceiver);
                switch (type) {
                    case CANCELLED:
                        showPermissionError();
                        break;
                    default:
                        startRequest();
                        break;
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, new IntentFilter(StringLookup.lookup("", "")));
    }

    /**
     * parseActivityResult returns null for results that are not from the scanner, and a null
     * getContents() means the scan was cancelled. Both cases fall through to returnToApp.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null) {
            String value = scanResult.getContents();
            if (value != null) {
                parseRequest(value);
            } else {
                returnToApp();
            }
        } else {
            returnToApp();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_auth_token);
        androidx.activity.EdgeToEdge.enable(this);
        readExtras();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Covers the case where the activity is destroyed before the authentication broadcast ever
     * arrived.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
    }

    /**
     * A cancelled task follows the same path as a failed one: only the stored certificates are
     * used for routing.
     */
    @Override
    public void onTaskCancelled() {
        dismissAll();
        String ni = this.oauthRequest.getNi();

        List<Certificate> foundCerts = SugarRecord.listAll(Certificate.class);
        routeCertificates(foundCerts, ni);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumed) {
            resumed = true;
            if (oauthRequest != null) {
                startFlow();
            } else {
                startQrScan();
            }
        }
    }
}
