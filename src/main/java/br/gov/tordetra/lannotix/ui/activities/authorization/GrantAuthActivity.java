/*
 * Runs the screen where the user approves an authorization request for a stored certificate,
 * coming either from a browser or from an app. onCreate reads the certificate and request from the
 * intent and wires the views. The first onResume registers three local broadcast receivers, then
 * shows the certificate, offers fingerprint or PIN entry and calls authenticate. SUCCESS
 * broadcasts drive the later steps: loading the request details, sending the prepared credential,
 * or denying. PIN or fingerprint entry fills the shared credential, tokenAuth and period fields
 * before the credential task reads them, and successful outcomes end by opening GeralActivity or
 * finishing.
 */
package br.gov.tordetra.lannotix.ui.activities.authorization;

import app.task.ApiResult;
import app.task.AppAuthorizationTask;
import app.task.BrowserAuthorizationTask;
import app.task.AuthorizationDenialTask;
import app.task.CredentialTask;

import helpers.FingerprintHelper;
import errors.ErrorHandler;
import helpers.PasswordTextWatcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;

import app.dialog.CertificateRecovery;
import actions.ActionType;
import prefs.Preferences;
import format.ValueFormatter;
import util.StringLookup;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.security.CertKeyManager;
import app.security.Encryptor;

import com.orm.SugarRecord;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.AuthorizeAppJSON;
import br.gov.tordetra.lannotix.models.AuthorizeBrowserJSON;
import br.gov.tordetra.lannotix.models.BrowserCredential;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.OAuthRequest;
import br.gov.tordetra.lannotix.ui.activities.BaseLannoTixActivity;
import br.gov.tordetra.lannotix.ui.activities.GeralActivity;
import br.gov.tordetra.lannotix.ui.customs.CertificateCard;
import br.gov.tordetra.lannotix.ws.dto.PeriodDTO;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

/**
 * Passed to FingerprintHelper as its callback; onFingerprintSuccess builds the access-token
 * credential.
 */
public class GrantAuthActivity extends BaseLannoTixActivity implements FingerprintHelper.FingerprintCallback {

    private Certificate certificate;
    private OAuthRequest oauthRequest;
    /**
     * Taken from oauthRequest in loadAuthorization and replaced by a response header on the app
     * path. Feeds the OTP, both credential types and the denial request.
     */
    private String tokenAuth;
    /**
     * Prepared by submitPin or onFingerprintSuccess; authReceiver only starts the credential
     * request when it is non-null, so a SUCCESS before any entry sends nothing.
     */
    private BrowserCredential credential;

    private CertificateCard certificateCard;
    private TextView headerText;
    private TextView statusText;
    private Button primaryButton;
    private Button secondaryButton;
    private Button confirmButton;
    private EditText pinInput;
    private TextInputLayout pinInputLayout;
    private LinearLayout pinContainer;
    private TextView detailsLink;
    private LinearLayout scopeContainer;
    private TextView applicationText;
    private TextView scopeText;
    private LinearLayout periodContainer;
    private Button previousButton;
    private Button nextButton;
    private TextView periodLabel;

    private BroadcastReceiver authReceiver = null;
    private BroadcastReceiver cancelReceiver = null;
    private BroadcastReceiver refreshReceiver = null;
    private TextWatcher pinWatcher;
    private FingerprintHelper fingerprintHelper;
    /**
     * Set false in bindViews and true only on the browser path of loadAuthorization;
     * showBrowserScope stops before its scope switch unless it is true.
     */
    private Boolean browserFlow;
    private AuthorizeBrowserJSON browserAuthJson;
    /**
     * Raw list of PeriodDTO, chosen in showBrowserScope for SIGNATURE_SESSION; null means no
     * period code is sent. previousPeriod and nextPeriod keep periodIndex within 0..size-1.
     */
    private List periods;
    private int periodIndex;
    /**
     * Set in onCreate and cleared on the first onResume, so initCertificateView runs once per
     * activity instance rather than on every resume.
     */
    private boolean dataPending = false;
    /**
     * Sends the credential through CredentialTask, showing loading first. On success the request
     * source decides the exit: one looked-up value just goes through finishAuthorization; any
     * other opens GeralActivity with RESULT_OK and the result data as a string, then closes this
     * screen. Both exits show a success toast. On failure a retry text is set and the result is
     * shown.
     */
    private void requestCredential(BrowserCredential credential) {
        new CredentialTask(this) {
            @Override
            protected void onPreExecute() {
                showLoading();
            }

            protected void onResult(ApiResult result) {
                dismissAll();
                if (result.isSuccess()) {
                    String source = GrantAuthActivity.this.oauthRequest.getSource();

                    if (source.equals(StringLookup.lookup("", ""))) {
                        invokeFinish(GrantAuthActivity.this);
                    } else {
                        Bundle b = new Bundle();
                        b.putInt(StringLookup.lookup("", ""), RESULT_OK);
                        b.putString(StringLookup.lookup("", ""), (String) result.getData());

                        invokeOpenMain(GrantAuthActivity.this, b);
                        GrantAuthActivity.this.finish();
                    }
                    Toast.makeText(GrantAuthActivity.this, R.string.authorize_alert_msg_sucess, Toast.LENGTH_SHORT).show();
                } else {
                    setRetryText(StringLookup.lookup("", ""));
                    showApiResult(result);
                }
            }

            // onResult is reached only from here, after the raw Object is cast to ApiResult.
            @Override
            protected void onPostExecute(Object result) {
                onResult((ApiResult) result);
            }
        }.execute(credential);
    }

    /**
     * Offers fingerprint only when the helper reports it available and the certificate's
     * fingerprint flag is true; a null flag counts as off. It hides the PIN field and the primary
     * button and shows the secondary button, whose click cancels the helper.
     */
    private void showFingerprintPrompt() {
        fingerprintHelper = new FingerprintHelper(this, this);
        if (fingerprintHelper.isAvailable() && certificate.fingerprint != null && certificate.fingerprint) {
            pinInputLayout.setVisibility(View.GONE);
            pinContainer.setVisibility(View.GONE);
            primaryButton.setVisibility(View.GONE);
            secondaryButton.setVisibility(View.VISIBLE);
            // The runnable given to startListening puts PIN entry back, swaps the buttons again
            // and focuses the field.
            fingerprintHelper.startListening(new Runnable() {
                @Override
                public void run() {
                    pinInputLayout.setVisibility(View.VISIBLE);
                    pinContainer.setVisibility(View.VISIBLE);
                    primaryButton.setVisibility(View.VISIBLE);
                    secondaryButton.setVisibility(View.GONE);
                    pinInput.requestFocus();
                    // Posting queues the keyboard request behind the current UI work, after focus
                    // has been requested on the field.
                    pinInput.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager ipt = getSystemService(InputMethodManager.class);
                            ipt.showSoftInput(pinInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    });
                }
            });
        }
    }

    /**
     * Steps back one period and does nothing at index 0 or with no periods. Example: with 3
     * periods at index 1, the index becomes 0 and updatePeriodControls hides the previous button.
     */
    private void previousPeriod() {
        if (periods != null && periodIndex > 0) {
            periodIndex--;
            updatePeriodControls();
        }
    }

    /**
     * Sends the denial for tokenAuth through AuthorizationDenialTask. Success handling mirrors
     * requestCredential, except that the bundle carries looked-up values and an empty string
     * instead of result data. Failures go to ErrorHandler.
     */
    private void denyAuthorization() {
        new AuthorizationDenialTask(this) {
            @Override
            protected void onPreExecute() {
                showLoading();
            }

            protected void onResult(ApiResult result) {
                dismissAll();
                if (result.isSuccess()) {
                    String source = oauthRequest.getSource();

                    if (source.equals(StringLookup.lookup("", ""))) {
                        invokeFinish(GrantAuthActivity.this);
                    } else {
                        Bundle b = new Bundle();
                        b.putInt(StringLookup.lookup("", ""), RESULT_OK);
                        b.putString(StringLookup.lookup("", ""), StringLookup.lookup("", ""));
                        b.putString(StringLookup.lookup("", ""), "");

                        invokeOpenMain(GrantAuthActivity.this, b);
                        GrantAuthActivity.this.finish();
                    }
                    Toast.makeText(GrantAuthActivity.this, R.string.authorize_alert_msg_sucess, Toast.LENGTH_SHORT).show();
                } else {
                    // handle error here
                    ErrorHandler.handle(GrantAuthActivity.this, result);
                }
            }

            @Override
            protected void onPostExecute(Object result) {
                onResult((ApiResult) result);
            }
        }.execute(tokenAuth);
    }

    /**
     * Example: with 3 periods at index 1, the index becomes 2, which equals size-1.
     * updatePeriodControls then hides the next button, and any further call does nothing.
     */
    private void nextPeriod() {
        if (periods != null && periodIndex < periods.size() - 1) {
            periodIndex++;
            updatePeriodControls();
        }
    }

    /**
     * Loads the certificate by its stored id through Sugar ORM and deserializes the OAuthRequest.
     * Without extras both stay null, and initCertificateView then shows the empty-status error.
     */
    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            certificate = SugarRecord.findById(Certificate.class, extras.getLong(StringLookup.lookup("", "")));
            oauthRequest = (OAuthRequest) extras.getSerializable(StringLookup.lookup("", ""));
        }
    }

    /**
     * Builds a PIN credential from the typed PIN, tokenAuth, the certificate installation, and an
     * OTP derived from tokenAuth and the charade read for this certificate. The credential is only
     * stored before authenticate is called; authReceiver sends it later.
     */
    private void submitPin() {
        if (!validatePin()) {
            return;
        }

        BrowserCredential.BrowserCredentialPin credPin = new BrowserCredential.BrowserCredentialPin();
        CertKeyManager ckm = new CertKeyManager(this);
        Encryptor enc = new Encryptor();
        String charade = ckm.readCharade(certificate);

        credPin.setPin(pinInput.getText().toString());
        credPin.setTokenAuth(tokenAuth);
        credPin.setInstallation(certificate.installation);
        credPin.setOtp(enc.generateOtp(tokenAuth, charade));

        // A period code is added only when periods were chosen, using the entry at periodIndex.
        if (periods != null) {
            credPin.setPeriodoSignatureSession(((PeriodDTO) periods.get(periodIndex)).getCodigo());
        }
        credential = credPin;
        authenticate(StringLookup.lookup("", ""));
    }

    private void authenticateNow() {
        authenticate(StringLookup.lookup("", ""));
    }

    /**
     * With no request, or a source equal to the looked-up value, it only finishes. Otherwise it
     * opens GeralActivity with RESULT_CANCELED, a looked-up message, an empty string and the code
     * 1004. CLEAR_TOP brings an existing GeralActivity forward and clears the activities above it.
     */
    private void finishAuthorization() {
        if (oauthRequest == null || oauthRequest.getSource().equals(StringLookup.lookup("", ""))) {
            finish();
            return;
        }
        Intent it = new Intent(this, GeralActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Bundle p = new Bundle();
        p.putInt(StringLookup.lookup("", ""), RESULT_CANCELED);
        p.putString(StringLookup.lookup("", ""), StringLookup.lookup("", ""));
        p.putString(StringLookup.lookup("", ""), "");
        p.putInt(StringLookup.lookup("", ""), 1004);
        it.putExtras(p);
        startActivity(it);
    }

    /**
     * Opens GeralActivity with the caller's payload, plus the same 1004 value that
     * finishAuthorization sends, using CLEAR_TOP. It does not finish this activity, so callers
     * that need that call finish afterwards.
     */
    private void openMainScreen(Bundle payload) {
        Intent it = new Intent(this, GeralActivity.class);
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.putExtras(payload);
        it.putExtra(StringLookup.lookup("", ""), 1004);
        startActivity(it);
    }

    /**
     * Must run after setContentView, since every view is looked up in the inflated layout. Reading
     * extras first makes the certificate and request available before onResume calls
     * initCertificateView.
     */
    private void bindViews() {
        readExtras();

        certificateCard = (CertificateCard) findViewById(R.id.cc_authorization);
        headerText = (TextView)findViewById(R.id.tv_certs_list_info);
        statusText = (TextView)findViewById(R.id.tv_authorize_status_info);
        primaryButton = (Button)findViewById(R.id.btn_auth_action);
        secondaryButton = (Button)findViewById(R.id.btn_auth_alt);
        confirmButton = (Button)findViewById(R.id.btn_senhaok);
        pinInput = (EditText)findViewById(R.id.et_sessionpassword);
        pinInputLayout = (TextInputLayout)findViewById(R.id.ti_sessionpassword);
        pinContainer = (LinearLayout)findViewById(R.id.ll_sessionpassword);
        detailsLink = (TextView)findViewById(R.id.tv_viewdetails);
        scopeContainer = (LinearLayout)findViewById(R.id.ll_sessionscope);
        applicationText = (TextView)findViewById(R.id.tv_name);
        scopeText = (TextView)findViewById(R.id.tv_sessionscope);
        periodContainer = (LinearLayout)findViewById(R.id.ll_sessionperiods);
        previousButton = (Button)findViewById(R.id.btn_period_prev);
        nextButton = (Button)findViewById(R.id.btn_period_next);
        periodLabel = (TextView)findViewById(R.id.tv_change_date);

        // This first retry action finishes the authorization; loadAuthorization replaces it after
        // a browser error.
        setRetryAction(new Runnable() {
            @Override
            public void run() {
                invokeFinish(GrantAuthActivity.this);
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invokeAuthenticate(GrantAuthActivity.this);
            }
        });

        // Cancels listening on the helper that showFingerprintPrompt creates.
        secondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fingerprintHelper.cancel();
            }
        });

        primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invokeSubmitPin(GrantAuthActivity.this);
            }
        });

        setTitle(R.string.select_authorization_title);

        detailsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRecoveryDialog();
            }
        });

        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invokePreviousPeriod(GrantAuthActivity.this);
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                invokeNextPeriod(GrantAuthActivity.this);
            }
        });

        // Gives the Boolean a value before showBrowserScope unboxes it, which can happen before
        // loadAuthorization runs.
        browserFlow = false;
    }

    /**
     * Stores the data, then returns silently if the scope, the certificate or certificate.ni is
     * missing. Otherwise it shows the application and environment line and the scope message, plus
     * the details link when the certificate has an email.
     */
    private void showBrowserScope(AuthorizeBrowserJSON authData) {

        if (authData == null) {
            return;
        } else {
            browserAuthJson = authData;
        }

        AuthorizeBrowserJSON.ScopeType scopeType = authData.getScope();

        if (scopeType == null) {
            return;
        }

        if (certificate == null) {
            return;
        }

        if(certificate.ni == null) {
            return;
        }

        applicationText.setText(authData.getApplication() + StringLookup.lookup("", "") + authData.getEnviroment() + StringLookup.lookup("", ""));
        scopeText.setText(authData.getScope().getMessage());
        scopeContainer.setVisibility(View.VISIBLE);

        if (certificate.hasEmail()) {
            detailsLink.setVisibility(View.VISIBLE);
        }

        // Only the browser flow maps the scope type to a localized text and to period selection.
        if (!browserFlow) {
            return;
        }

        switch (scopeType) {
            case MULTI_SIGNATURE:
                scopeText.setText(getString(R.string.authorization_text_multi_signature));

                periodContainer.setVisibility(View.GONE);
                break;
            case SINGLE_SIGNATURE:
                scopeText.setText(getString(R.string.authorization_text_single_signature));

                periodContainer.setVisibility(View.GONE);
                break;
            case AUTHENTICATION_SESSION:
                scopeText.setText(getString(R.string.authorization_text_authentication_session));

                periodContainer.setVisibility(View.GONE);
                break;
            case SIGNATURE_SESSION:
                scopeText.setText(getString(R.string.authorization_text_signature_session));

                // The ni length picks the list: 11 characters use getPeriodosPF and 14 use
                // getPeriodosPJ. Any other length leaves periods null and hides the picker.
                if (certificate.ni.length() == 11) {
                    periods = authData.getPeriodosPF();
                } else if (certificate.ni.length() == 14) {
                    periods = authData.getPeriodosPJ();
                } else {
                    periods = null;
                }

                // A newly chosen list always restarts at its first period.
                if (periods != null) {
                    periodIndex = 0;
                    periodContainer.setVisibility(View.VISIBLE);
                    updatePeriodControls();
                } else {
                    periodContainer.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Reached from refreshReceiver on SUCCESS. Two source values take the browser path, which
     * fetches browser details with tokenAuth. A third takes the app path, which sends the request
     * params. Any other source does nothing.
     */
    private void loadAuthorization() {
        tokenAuth = oauthRequest.getTokenAuth();
        String source = oauthRequest.getSource();
        if (source.equals(StringLookup.lookup("", "")) || source.equals(StringLookup.lookup("", ""))) {
                browserFlow = true;
                new BrowserAuthorizationTask(this) {
                    @Override
                    protected void onPreExecute() {
                        showLoading();
                    }

                    protected void onResult(ApiResult result) {
                        if (result.isSuccess()) {
                            AuthorizeBrowserJSON bInfo = (AuthorizeBrowserJSON) result.getData();

                            String text = String.format(
                                    GrantAuthActivity.this.getString(R.string.msg_authorize2),
                                    bInfo.getApplication(), bInfo.getBrowser(), bInfo.getSystem());
                            statusText.setText(text);

                            // The status text is set first. showBrowserScope then runs with
                            // browserFlow already true, so its scope switch applies.
                            invokeShowScope(GrantAuthActivity.this, bInfo);
                            dismissAll();
                        } else {
                            br.gov.tordetra.lannotix.models.Error error = result.getError();
                            final Bundle b = new Bundle();
                            String msg = null;
                            // If getError gives no Error object, reading its fields throws. The
                            // catch then builds the bundle from getErrorMessage with a looked-up
                            // code instead.
                            try {
                                b.putString(StringLookup.lookup("", ""), error.code);
                                b.putString(StringLookup.lookup("", ""), error.message);
                                msg = error.message;
                            } catch (Exception ex) {
                                msg = result.getErrorMessage(GrantAuthActivity.this);
                                b.putString(StringLookup.lookup("", ""), StringLookup.lookup("", ""));
                                b.putString(StringLookup.lookup("", ""), msg);
                            }
                            b.putInt(StringLookup.lookup("", ""), RESULT_CANCELED);
                            // On browser failure the retry action opens GeralActivity with
                            // RESULT_CANCELED and the error, replacing the action set in
                            // bindViews.
                            setRetryAction(new Runnable() {
                                @Override
                                public void run() {
                                    invokeOpenMain(GrantAuthActivity.this, b);
                                }
                            });
                            showError(msg);
                        }
                    }

                    @Override
                    protected void onPostExecute(ApiResult result) {
                        onResult(result);
                    }
                }.execute(tokenAuth);
        } else if (source.equals(StringLookup.lookup("", ""))) {
                browserFlow = false;
                new AppAuthorizationTask(this) {
                    @Override
                    protected void onPreExecute() {
                        showLoading();
                    }

                    protected void onResult(ApiResult result) {
                        dismissAll();
                        if (result.isSuccess()) {
                            AuthorizeAppJSON authData = (AuthorizeAppJSON) result.getData();
                            String text = String.format(
                                    GrantAuthActivity.this.getString(R.string.msg_authorize3),
                                    ValueFormatter.format(authData.getName()), ValueFormatter.format(authData.getScope()));
                            // The app path replaces tokenAuth with a response header value, so
                            // later OTPs, credentials and denials use that token.
                            tokenAuth = result.getHeaders().get(StringLookup.lookup("", ""));
                            statusText.setText(text);
                        } else {
                            // Failure returns the error code and message to GeralActivity as
                            // RESULT_CANCELED and closes this screen.
                            br.gov.tordetra.lannotix.models.Error error = result.getError();
                            Bundle b = new Bundle();
                            b.putInt(StringLookup.lookup("", ""), RESULT_CANCELED);
                            b.putString(StringLookup.lookup("", ""), error.code);
                            b.putString(StringLookup.lookup("", ""), error.message);
                            invokeOpenMain(GrantAuthActivity.this, b);
                            finish();
                            return;
                        }
                    }

                    @Override
                    protected void onPostExecute(ApiResult result) {
                        onResult(result);
                    }
                }.execute(oauthRequest.getParams());
        }
    }

    /**
     * Requires periods to be set and periodIndex in range. INVISIBLE rather than GONE keeps each
     * hidden arrow's space in the layout. Example: one period at index 0 hides both arrows.
     */
    private void updatePeriodControls() {
        if (periodIndex == 0) {
            previousButton.setVisibility(View.INVISIBLE);
        } else {
            previousButton.setVisibility(View.VISIBLE);
        }

        if (periodIndex >= periods.size() - 1) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

        periodLabel.setText(((PeriodDTO) periods.get(periodIndex)).getLabel());
    }

    /**
     * Shows the error state unless the extras yielded both the certificate and the request.
     * Otherwise it shows the card, offers fingerprint, and calls authenticate with a looked-up
     * action.
     */
    private void initCertificateView() {
        if (certificate == null || oauthRequest == null) {
            showError(getString(R.string.empty_status_msg));
            return;
        }

        certificateCard.setCertificate(certificate);
        certificateCard.setVisibility(View.VISIBLE);
        showFingerprintPrompt();
        authenticate(StringLookup.lookup("", ""));
    }

    /**
     * Checks run only while the PIN layout is visible, so with fingerprint active this always
     * passes. Emptiness is tested after trim, the minimum on the raw length. Example: "  abc  " is
     * not empty, but its 7 characters fail the 8-character minimum; "abcdefgh" passes and clears
     * the error.
     */
    private boolean validatePin() {
        if (pinInputLayout.getVisibility() == View.VISIBLE && pinInput.getText().toString().trim().isEmpty()) {
            pinInputLayout.setError(getString(R.string.authorize_error_password_empty));
            pinInput.requestFocus();
            return false;
        } else if (pinInputLayout.getVisibility() == View.VISIBLE && pinInput.getText().length() < 8) {
            pinInputLayout.setError(getString(R.string.authorize_error_password_min));
            pinInput.requestFocus();
            return false;
        } else {
            pinInputLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Decrypts the access token stored for the certificate installation with CertKeyManager. It
     * then builds an access-token credential with the same tokenAuth, installation, OTP and period
     * fields as submitPin.
     */
    @Override
    public void onFingerprintSuccess() {
        // Recupera a chave de acesso e descriptografa a informação
        String encryptedToken = Preferences.getInstance(this).getEncryptedToken(certificate.installation);
        CertKeyManager ckm = new CertKeyManager(this);
        String accessToken = ckm.decryptData(certificate.installation, encryptedToken);

        // Cria uma credencial com a chave de acesso
        BrowserCredential.BrowserCredentialAccessToken credToken = new BrowserCredential.BrowserCredentialAccessToken();

        Encryptor enc = new Encryptor();
        String charade = ckm.readCharade(certificate);

        credToken.setAccessToken(accessToken);
        credToken.setTokenAuth(tokenAuth);
        credToken.setInstallation(certificate.installation);
        credToken.setOtp(enc.generateOtp(tokenAuth, charade));

        if (periods != null) {
            credToken.setPeriodoSignatureSession(((PeriodDTO) periods.get(periodIndex)).getCodigo());
        }

        credential = credToken;
        authenticate(StringLookup.lookup("", ""));
    }

    /**
     * Creates three local receivers that read an ActionType extra. On SUCCESS the auth receiver
     * sends the stored credential, the cancel receiver denies, and the refresh receiver loads the
     * authorization. CANCELLED shows the permission error, and any other action shows an
     * unhandled-error message. Called on each onResume and undone in onPause, so each resume
     * registers fresh instances.
     */
    protected void registerReceivers() {
        authReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ActionType action = (ActionType) intent.getSerializableExtra(StringLookup.lookup("", ""));
                switch (action) {
                    case SUCCESS:
                        if (credential != null) {
                            startCredentialRequest(GrantAuthActivity.this, credential);
                        }
                        break;
                    case CANCELLED:
                        showPermissionError();
                        break;
                    default:
                        String msg = context.getResources().getString(R.string.msg_error_unhandled_message);
                        showError(msg);
                }
            }
        };
        cancelReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ActionType action = (ActionType) intent.getSerializableExtra(StringLookup.lookup("", ""));
                switch (action) {
                    case SUCCESS:
                        invokeDenyAuthorization(GrantAuthActivity.this);
                        break;
                    case CANCELLED:
                        showPermissionError();
                        break;
                    default:
                        String msg = context.getResources().getString(R.string.msg_error_unhandled_message);
                        showError(msg);
                }
            }
        };
        refreshReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ActionType action = (ActionType) intent.getSerializableExtra(StringLookup.lookup("", ""));
                switch (action) {
                    case SUCCESS:
                        invokeLoadAuthorization(GrantAuthActivity.this);
                        break;
                    case CANCELLED:
                        showPermissionError();
                        break;
                    default:
                        String msg = context.getResources().getString(R.string.msg_error_unhandled_message);
                        showError(msg);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(authReceiver, new IntentFilter(StringLookup.lookup("", "")));
        LocalBroadcastManager.getInstance(this).registerReceiver(cancelReceiver, new IntentFilter(StringLookup.lookup("", "")));
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter(StringLookup.lookup("", "")));
    }

    /**
     * Builds a CertificateRecovery for the current certificate; reached from the details link.
     */
    public void openRecoveryDialog() {
        new CertificateRecovery(this, certificate);
    }

    /**
     * dataPending defers the certificate view to onResume, after the receivers exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grantauth);
        EdgeToEdge.enable(this);
        dataPending = true;
        bindViews();
    }

    /**
     * Hides the keyboard and removes the watcher added in onResume, so watchers do not pile up
     * across resumes, then unregisters all three receivers.
     */
    @Override
    public void onPause() {
        super.onPause();
        InputMethodManager in = getSystemService(InputMethodManager.class);
        in.hideSoftInputFromWindow(pinInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
        if (pinWatcher != null) {
            pinInput.removeTextChangedListener(pinWatcher);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(authReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cancelReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    /**
     * Receivers are registered before initCertificateView calls authenticate. The PIN watcher is
     * given validatePin as its runnable.
     */
    @Override
    public void onResume() {
        super.onResume();
        registerReceivers();
        pinWatcher = new PasswordTextWatcher(this, new Runnable() {
            @Override
            public void run() {
                invokeValidatePin(GrantAuthActivity.this);
            }
        });

        pinInput.addTextChangedListener(pinWatcher);

        if(dataPending){
            dataPending = false;
            initCertificateView();
        }
    }

    /**
     * These static helpers expose private fields and methods to other code in the package; the
     * anonymous classes in this file call the invoke helpers rather than the private methods.
     */
    static Button getPrimaryButton(GrantAuthActivity ga){
        return ga.primaryButton;
    }

    static Button getSecondaryButton(GrantAuthActivity ga){
        return ga.secondaryButton;
    }

    static TextView getStatusText(GrantAuthActivity ga){
        return ga.statusText;
    }

    static BrowserCredential getCredential(GrantAuthActivity ga){
        return ga.credential;
    }

    static FingerprintHelper getFingerprintHelper(GrantAuthActivity ga){
        return ga.fingerprintHelper;
    }

    static LinearLayout getPinContainer(GrantAuthActivity ga){
        return ga.pinContainer;
    }

    static OAuthRequest getOauthRequest(GrantAuthActivity ga){
        return ga.oauthRequest;
    }

    static TextInputLayout getPinInputLayout(GrantAuthActivity ga){
        return ga.pinInputLayout;
    }

    static EditText getPinInput(GrantAuthActivity ga){
        return ga.pinInput;
    }

    /**
     * Lets package code replace tokenAuth, which the OTP, the credentials and the denial use.
     */
    static void setTokenAuth(GrantAuthActivity ga, String tokenAuth){
        ga.tokenAuth = tokenAuth;
    }

    /**
     * Each invoke helper forwards to the matching private method on the given activity.
     */
    static void startCredentialRequest(GrantAuthActivity ga, BrowserCredential credential){
        ga.requestCredential(credential);
    }

    static void invokePreviousPeriod(GrantAuthActivity ga){
        ga.previousPeriod();
    }

    static void invokeDenyAuthorization(GrantAuthActivity ga){
        ga.denyAuthorization();
    }

    static void invokeNextPeriod(GrantAuthActivity ga){
        ga.nextPeriod();
    }

    static void invokeSubmitPin(GrantAuthActivity ga){
        ga.submitPin();
    }

    /**
     * Wired to the confirm button; it repeats the authenticate call with a looked-up action.
     */
    static void invokeAuthenticate(GrantAuthActivity ga){
        ga.authenticateNow();
    }

    static void invokeFinish(GrantAuthActivity ga){
        ga.finishAuthorization();
    }

    static void invokeOpenMain(GrantAuthActivity ga,Bundle b){
        ga.openMainScreen(b);
    }

    static void invokeShowScope(GrantAuthActivity ga, AuthorizeBrowserJSON browserAuth){
        ga.showBrowserScope(browserAuth);
    }

    static void invokeLoadAuthorization(GrantAuthActivity ga){
        ga.loadAuthorization();
    }

    /**
     * Returns the validatePin result; the PIN watcher runnable ignores it.
     */
    static boolean invokeValidatePin(GrantAuthActivity ga){
        return ga.validatePin();
    }
}
