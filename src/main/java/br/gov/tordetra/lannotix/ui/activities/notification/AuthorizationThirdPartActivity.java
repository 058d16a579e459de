/*
 * Shows a third-party authorization request that arrived as a notification and sends the user's
 * approval or denial back through background API tasks. onCreate reads the request from the intent
 * extras, picks a certificate and switches between PIN entry and fingerprint entry. A PIN answer
 * runs in two steps: authorizeWithPin or denyWithPin stores the choice and PIN in fields, and
 * pinReceiver reads them when a SUCCESS broadcast arrives and passes them to sendAnswer. A
 * fingerprint success skips that step and sends an access token straight away. The broadcast
 * receivers are registered in onResume and unregistered in onPause.
 */
package br.gov.tordetra.lannotix.ui.activities.notification;

import app.adapter.CertificateAdapter;

import app.task.ApiResult;
import app.task.AuthenticationStatusTask;
import app.task.AuthenticationSubmitTask;

import helpers.FingerprintHelper;
import app.listener.ItemClickListener;
import helpers.PasswordTextWatcher;
import app.listener.RecyclerItemTouchListener;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import util.StringLookup;

import prefs.Preferences;

import actions.ActionType;

import app.security.CertKeyManager;

import app.notification.NotificationHandler;

import app.dialog.CertificateRecovery;

import com.orm.SugarRecord;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Authentication;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Notification;
import br.gov.tordetra.lannotix.ui.activities.BaseLannoTixActivity;
import br.gov.tordetra.lannotix.ui.activities.CheckPinActivity;

import com.google.android.material.textfield.TextInputLayout;

import java.util.List;

public class AuthorizationThirdPartActivity extends BaseLannoTixActivity implements FingerprintHelper.FingerprintCallback {

    /**
     * Rebuilds the notification intent from the launch extras and saves its bundle. It is created
     * only when the activity was started with an intent.
     */
    private NotificationHandler intentExtrasReader;
    private Intent notificationIntent;

    private TextView messageView;
    private TextView descriptionView;
    private TextView titleView;

    private EditText pinInput;
    private Button confirmButton;
    private Button fingerprintButton;
    private Button rejectButton;
    private TextInputLayout pinLayout;
    private LinearLayout pinContainer;
    private TextView helpLink;

    private RecyclerView certificateList;
    private CertificateAdapter certificateAdapter;
    /**
     * The certificate the answer is sent for. It is set by the list setup, by a tap on a list
     * item, or left null when no certificate matches the installation. onCreate finishes the
     * activity when it is null, so later methods use it without a null check.
     */
    private Certificate selectedCertificate;

    private FingerprintHelper fingerprintHelper;

    private Authentication authentication;
    /**
     * Both receivers are rebuilt and registered in every onResume and unregistered in onPause, so
     * they only get broadcasts while the activity is in the foreground.
     */
    private BroadcastReceiver authenticationReceiver = null;
    private BroadcastReceiver pinReceiver = null;

    private String notificationId;
    private String requestId;
    private String subjectName;
    /**
     * The PIN typed for the last authorize or deny action. pinReceiver reads it later, when the
     * SUCCESS broadcast arrives.
     */
    private String pin = null;
    private String extraValue;
    private String otpCode;
    /**
     * Holds the user's last choice between the authorize and deny actions so that pinReceiver can
     * send the matching answer. The fingerprint path ignores this field and always sends true.
     */
    private boolean authorized = false;

    /**
     * Error from the last failed submit. It is recorded when neither a successful result nor
     * status 200 came back.
     */
    private br.gov.tordetra.lannotix.models.Error lastError = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization_third_part);
        EdgeToEdge.enable(this);

        this.descriptionView = this.findViewById(R.id.notificationDescriptionItem);
        this.messageView = this.findViewById(R.id.notificationMessageItem);
        this.titleView = this.findViewById(R.id.notificationTitle);
        this.pinInput = this.findViewById(R.id.pinInput);
        this.confirmButton = this.findViewById(R.id.confirmButton);
        this.fingerprintButton = this.findViewById(R.id.fingerprintButton);
        this.rejectButton = this.findViewById(R.id.cancelButton);
        this.pinLayout = this.findViewById(R.id.pinLayout);
        this.pinContainer = this.findViewById(R.id.pinContainer);
        this.helpLink = this.findViewById(R.id.helpLink);

        this.fingerprintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fingerprintHelper.startAuthentication();
            }
        });

        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPin();
            }
        });

        this.rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                denyWithPin(pinInput.getText().toString());
            }
        });

        // The extras are read from the rebuilt notification intent when one exists. Every field
        // read here is keyed by a StringLookup-resolved name.
        Intent intent = this.getIntent();
        if (intent != null) {
            this.intentExtrasReader = new NotificationHandler();
            this.notificationIntent = this.intentExtrasReader.createIntentFromBundle(this, intent.getExtras());
            if (this.notificationIntent != null) {
                this.intentExtrasReader.saveBundleNotification(this.notificationIntent.getExtras());
                this.notificationId = this.notificationIntent.getExtras().getString(StringLookup.resolve("", ""));
                this.requestId = this.notificationIntent.getExtras().getString(StringLookup.resolve("", ""));
                this.subjectName = this.notificationIntent.getExtras().getString(StringLookup.resolve("", ""));
                this.extraValue = this.notificationIntent.getExtras().getString(StringLookup.resolve("", ""));
                this.otpCode = this.notificationIntent.getExtras().getString(StringLookup.resolve("", ""));
            }
        }

        // These values come straight from the launch intent, not from the rebuilt notification
        // intent. If the launch intent has no extras, getExtras() returns null here.
        String type = this.getIntent().getExtras().getString(StringLookup.resolve("", ""));
        String authenticationId = this.getIntent().getExtras().getString(StringLookup.resolve("", ""));
        String subjectName = this.getIntent().getExtras().getString(StringLookup.resolve("", ""));
        String installation = this.getIntent().getExtras().getString(StringLookup.resolve("", ""));

        // loadCertificateList sets up the list and its click handling. loadCertificates then puts
        // on the same list a second adapter that is filtered by installation, and selects that
        // adapter's first certificate.
        this.loadCertificateList();
        this.loadCertificates(installation);

        // A request needs both an id and a usable certificate. Long.valueOf throws
        // NumberFormatException if the id is not numeric.
        if (authenticationId != null && this.selectedCertificate != null) {
            this.authentication = new Authentication();
            this.authentication.setId(Long.valueOf(authenticationId));
            this.authentication.type = type;

            // Two request types are handled. The first shows the OTP message, calls authenticate
            // at once and shows the title and description. The second shows the plain message and
            // hides those views. Any other type leaves the message text as it is in the layout.
            if (type.equals(StringLookup.resolve("", ""))) {
                this.messageView.setText(this.getString(R.string.authentication_first_part_otp_message, subjectName));
                this.authenticate(StringLookup.resolve("", ""));
                this.titleView.setVisibility(View.VISIBLE);
                this.descriptionView.setVisibility(View.VISIBLE);
            }

            if (type.equals(StringLookup.resolve("", ""))) {
                this.messageView.setText(this.getString(R.string.authentication_first_part_message, subjectName));
                this.titleView.setVisibility(View.GONE);
                this.descriptionView.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(
                    this,
                    this.getString(R.string.internal_error, "", ""),
                    Toast.LENGTH_LONG
            ).show();
            // The return stops onCreate here, so the code below, which uses selectedCertificate,
            // only runs with a certificate present.
            finish();
            return;
        }

        this.helpLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHelp();
            }
        });

        // The recovery help link is shown only when the selected certificate has an email to
        // recover with.
        if (this.certificateHasEmail()) {
            this.helpLink.setVisibility(View.VISIBLE);
        }

        // The PIN is checked again on each text change, so error hints appear as the user types.
        this.pinInput.addTextChangedListener(new PasswordTextWatcher(this, new Runnable() {
            @Override
            public void run() {
                validatePin();
            }
        }));

        // Must run after a certificate is selected, because it reads that certificate's
        // fingerprint flag.
        this.setupFingerprint();

        // If any stored certificate still needs its PIN checked, the user is told and sent to
        // CheckPinActivity before answering.
        List<Certificate> pinCheckCertificates = Certificate.listWithPinCheckRequired();
        if (pinCheckCertificates != null && pinCheckCertificates.size() > 0) {
            Toast.makeText(this, this.getString(R.string.certificate_must_be_unlocked), Toast.LENGTH_LONG).show();
            this.openPinCheckIfRequired();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        InputMethodManager manager = this.getSystemService(InputMethodManager.class);
        // The soft keyboard is hidden so it does not stay open over the next screen.
        manager.hideSoftInputFromWindow(this.pinInput.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.pinReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.authenticationReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        this.registerReceivers();

        // Redraws the list when the activity comes back into view, for example after returning
        // from CheckPinActivity, because the certificates' PIN state may have changed.
        this.certificateAdapter.notifyDataSetChanged();

        this.startLegacyUpdateIfNeeded();
    }

    /**
     * Sets up the horizontal certificate list and its tap handler, then shows the certificates
     * whose PIN was checked. If exactly one exists, it is preselected.
     */
    private void loadCertificateList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);

        this.certificateList = this.findViewById(R.id.certificateList);
        this.certificateList.setItemAnimator(new DefaultItemAnimator());
        this.certificateList.setLayoutManager(linearLayoutManager);
        // Setting the pool size for view type 0 to zero stops item views of that type from being
        // recycled, so each item is bound to new views.
        this.certificateList.getRecycledViewPool().setMaxRecycledViews(0, 0);
        this.certificateList.addOnItemTouchListener(new RecyclerItemTouchListener(this.getApplication(), this.certificateList, new ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                try {
                    // A tap on an item selects both the certificate and the highlighted position.
                    // A ClassCastException from the adapter is ignored, and the previous selection
                    // stays.
                    AuthorizationThirdPartActivity.this.selectedCertificate = AuthorizationThirdPartActivity.this.certificateAdapter.getItem(position);
                    AuthorizationThirdPartActivity.this.certificateAdapter.setSelectedPosition(position);
                } catch (ClassCastException exception) {
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }

        }));

        List<Certificate> certificates = Certificate.listWithPinChecked();
        CertificateAdapter adapter = new CertificateAdapter(this, certificates);
        if (certificates.size() == 1) {
            this.selectedCertificate = certificates.get(0);
            adapter.setSelectedPosition(0);
        }

        this.certificateList.setAdapter(adapter);
    }

    /**
     * Runs a StringLookup-resolved SQL query with the installation as its only bound argument. The
     * first result becomes the selected certificate, and an empty result leaves the selection
     * null.
     */
    private void loadCertificates(String installation) {
        String query = StringLookup.resolve("", "");
        List<Certificate> certificates = SugarRecord.findWithQuery(Certificate.class, query, new String[]{installation});
        this.certificateAdapter = new CertificateAdapter(this.getApplicationContext(), certificates);
        this.selectedCertificate = certificates.isEmpty() ? null : certificates.get(0);
        // Position 0 is highlighted even when the result is empty. With no items there is nothing
        // to draw it on.
        this.certificateAdapter.setSelectedPosition(0);
        this.certificateList.setAdapter(this.certificateAdapter);
    }

    /**
     * Queries again instead of reusing onCreate's list, so it reflects the current state of the
     * certificates.
     */
    private void openPinCheckIfRequired() {

        List<Certificate> list = Certificate.listWithPinCheckRequired();

        if (list != null && list.size() > 0) {
            Intent intent = new Intent(this, CheckPinActivity.class);
            this.startActivity(intent);
        }
    }

    /**
     * The PIN is checked only while the PIN field is visible. In fingerprint mode it always
     * returns true. Blank input is tested after trim, but the length test counts raw characters.
     * For example, eight spaces fail as required, and "1234567" fails the minimum length of 8.
     */
    private boolean validatePin() {

        boolean isValid = true;

        if (this.pinLayout.getVisibility() == View.VISIBLE && this.pinInput.getText().toString().trim().isEmpty()) {
            this.pinLayout.setError(this.getString(R.string.pin_required));
            this.pinInput.requestFocus();
            isValid = false;
        } else if (this.pinLayout.getVisibility() == View.VISIBLE && this.pinInput.getText().length() < 8) {
            this.pinLayout.setError(this.getString(R.string.pin_min_length));
            this.pinInput.requestFocus();
            isValid = false;
        } else {
            this.pinLayout.setErrorEnabled(false);
        }

        return isValid;
    }

    /**
     * Invalid input stops here, with the error already shown on the field.
     */
    private void submitPin() {
        if (!this.validatePin()) {
            return;
        }

        this.authorizeWithPin(this.pinInput.getText().toString());
    }

    public void authorizeWithPin(String pin) {
        // A certificate that still needs its PIN checked cannot authorize. Denying skips this
        // check.
        if (this.selectedCertificate.isPinCheckRequired()) {
            Toast.makeText(this, this.getString(R.string.certificate_must_be_unlocked), Toast.LENGTH_LONG).show();
            return;
        }
        this.authorized = true;
        this.pin = pin;
        // The choice and PIN are stored before authenticate is called, because pinReceiver reads
        // them when a SUCCESS broadcast arrives.
        this.authenticate(StringLookup.resolve("", ""));
    }

    public void denyWithPin(String pin) {
        this.authorized = false;
        this.pin = pin;
        this.authenticate(StringLookup.resolve("", ""));
    }

    /**
     * Fills in the request's answer with the certificate id and the OTP from the notification,
     * copies the OTP into a separate OTP object, and submits it in the background. The answer
     * subtype decides whether a PIN or an access token is sent.
     */
    private void sendAnswer(boolean authorized, Authentication.AnswerThirdPart answerThirdPart) {

        this.authentication.answerThirdPart = answerThirdPart;
        this.authentication.authorized = authorized;
        this.authentication.answerThirdPart.certificateId = this.selectedCertificate.getId();
        this.authentication.answerThirdPart.otp = this.otpCode;

        Authentication.OTP otp = new Authentication.OTP();
        otp.otp = this.authentication.answerThirdPart.otp;
        this.authentication.otp = otp;

        new AuthenticationSubmitTask(this) {
            protected void onResult(ApiResult result) {
                // The notification is marked handled before the result is checked, so it is marked
                // even when the submit fails.
                Notification.setAsHandled(notificationId, requestId);

                if (result.isSuccessful()) {
                    Toast.makeText(AuthorizationThirdPartActivity.this, R.string.success_answering, Toast.LENGTH_SHORT).show();
                    AuthorizationThirdPartActivity.this.dismissAll();
                    finish();
                    return;
                }

                // A 200 status counts as success even when isSuccessful() is false: it gives the
                // same toast, dismissal and finish.
                if (result.getStatusCode() == 200) {
                    Toast.makeText(AuthorizationThirdPartActivity.this, R.string.success_answering, Toast.LENGTH_SHORT).show();
                    AuthorizationThirdPartActivity.this.dismissAll();
                    finish();
                    return;
                }

                AuthorizationThirdPartActivity.this.lastError = result.getError();

                // On failure the activity stays open and shows a retry text and the API result, so
                // the user can answer again.
                AuthorizationThirdPartActivity.this.setRetryText(StringLookup.resolve("", ""));

                showApiResult(result);
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                onResult(result);
            }

            @Override
            protected void onPreExecute() {
                // Shows a loading message while the submit runs. dismissAll clears it on success.
                AuthorizationThirdPartActivity.this.showLoadingMessage(AuthorizationThirdPartActivity.this.getString(R.string.sending_certificate));
            }
        }.execute(this.authentication);
    }

    /**
     * If the device supports fingerprints and the selected certificate has fingerprint enabled,
     * the PIN controls are replaced by the fingerprint button. Otherwise the layout's PIN controls
     * stay as they are.
     */
    private void setupFingerprint() {
        this.fingerprintHelper = new FingerprintHelper(this, this);

        if (!this.fingerprintHelper.isAvailable()) {
            return;
        }

        // The flag is a Boolean object, so null is treated the same as false.
        if (this.selectedCertificate.fingerprint == null || !this.selectedCertificate.fingerprint) {
            return;
        }

        this.pinLayout.setVisibility(View.GONE);
        this.pinContainer.setVisibility(View.GONE);
        this.confirmButton.setVisibility(View.GONE);
        this.fingerprintButton.setVisibility(View.VISIBLE);

        // Falls back to PIN entry when fingerprint authentication is not used
        this.fingerprintHelper.setFallback(new Runnable() {
            @Override
            public void run() {
                AuthorizationThirdPartActivity.this.pinLayout.setVisibility(View.VISIBLE);
                AuthorizationThirdPartActivity.this.confirmButton.setVisibility(View.VISIBLE);
                AuthorizationThirdPartActivity.this.pinContainer.setVisibility(View.VISIBLE);
                AuthorizationThirdPartActivity.this.fingerprintButton.setVisibility(View.GONE);
                AuthorizationThirdPartActivity.this.pinInput.requestFocus();

                // The keyboard request is posted so that it runs after the visibility and focus
                // changes above have been applied.
                AuthorizationThirdPartActivity.this.pinInput.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager manager = AuthorizationThirdPartActivity.this.getSystemService(InputMethodManager.class);
                        manager.showSoftInput(AuthorizationThirdPartActivity.this.pinInput, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
    }

    /**
     * Fetches the current authentication and fills in the title and description. The
     * authenticationReceiver starts it on a SUCCESS broadcast.
     */
    private void loadAuthentication() {
        new AuthenticationStatusTask(this) {
            protected void onResult(ApiResult apiResult) {
                if (apiResult.isSuccessful()) {
                    Authentication loaded = (Authentication) apiResult.getData();
                    AuthorizationThirdPartActivity.this.descriptionView.setText(loaded.description);
                    AuthorizationThirdPartActivity.this.titleView.setText(loaded.title);
                    AuthorizationThirdPartActivity.this.dismissAll();
                } else {
                    showApiResult(apiResult);
                }
            }

            @Override
            protected void onPostExecute(ApiResult result) {
                onResult(result);
            }
        }.execute(this.authentication);
    }

    protected void registerReceivers() {
        this.pinReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // The action arrives as a serializable ActionType extra. CANCELLED shows a
                // permission error, SUCCESS sends the stored PIN answer, and any other value shows
                // a generic error.
                ActionType actionType = (ActionType) intent.getSerializableExtra(StringLookup.resolve("", ""));

                switch (actionType) {
                    case CANCELLED:
                        AuthorizationThirdPartActivity.this.showPermissionError();
                        break;

                    case SUCCESS:
                        Authentication.AnswerThirdPartPin answerThirdParty = new Authentication.AnswerThirdPartPin();
                        // Uses the PIN and choice stored by the last authorize or deny action.
                        answerThirdParty.certificatePin = AuthorizationThirdPartActivity.this.pin;
                        AuthorizationThirdPartActivity.this.sendAnswer(AuthorizationThirdPartActivity.this.authorized, answerThirdParty);
                        break;

                    default:
                        String message = context.getResources().getString(R.string.no_receiver_for_action);
                        AuthorizationThirdPartActivity.this.showError(message);
                        break;
                }
            }
        };

        this.authenticationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Same dispatch as pinReceiver, except that SUCCESS loads the authentication
                // details instead of sending an answer.
                ActionType actionType = (ActionType) intent.getSerializableExtra(StringLookup.resolve("", ""));

                switch (actionType) {
                    case CANCELLED:
                        AuthorizationThirdPartActivity.this.showPermissionError();
                        break;

                    case SUCCESS:
                        AuthorizationThirdPartActivity.this.loadAuthentication();
                        break;

                    default:
                        String message = context.getResources().getString(R.string.no_receiver_for_action);
                        AuthorizationThirdPartActivity.this.showError(message);
                        break;
                }
            }
        };

        // Each receiver listens on its own StringLookup-resolved action name, on the app-local
        // broadcast manager.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.pinReceiver, new IntentFilter(StringLookup.resolve("", "")));
        LocalBroadcastManager.getInstance(this).registerReceiver(this.authenticationReceiver, new IntentFilter(StringLookup.resolve("", "")));
    }

    public void openHelp() {
        // Only constructs the recovery dialog object with the selected certificate. Nothing else
        // is done with it here.
        new CertificateRecovery(this, this.selectedCertificate);
    }

    public boolean certificateHasEmail() {
        return this.selectedCertificate.hasEmail();
    }

    /**
     * Fingerprint success skips the PIN check and the broadcast step. It decrypts the
     * installation's stored token with CertKeyManager and submits it as an approval.
     */
    @Override
    public void onFingerprintSuccess() {
        Preferences preferences = Preferences.getInstance(this);
        // The token is looked up by the selected certificate's installation. The same installation
        // is used as the key to decrypt it.
        String encryptedToken = preferences.getEncryptedToken(this.selectedCertificate.installation);

        CertKeyManager keyManager = new CertKeyManager(this);
        String accessToken = keyManager.decryptData(this.selectedCertificate.installation, encryptedToken);

        Authentication.AnswerThirdPartAccessToken answerThirdPartAccessToken = new Authentication.AnswerThirdPartAccessToken();
        answerThirdPartAccessToken.accessToken = accessToken;

        this.sendAnswer(true, answerThirdPartAccessToken);
    }
}
