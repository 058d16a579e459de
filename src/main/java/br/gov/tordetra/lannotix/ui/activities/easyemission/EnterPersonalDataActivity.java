/*
 * Collects a user's CPF and birth date, validates both locally, and submits them to a
 * certificate-request service before routing to the next screen. Pressing continue first makes
 * sure a push-messaging token is stored, fetching one through Firebase after checking Google Play
 * services when it is missing. The CPF and date are then checked and sent through
 * CertificateRequestTask, which reports back through onTaskStarted, onResult and onCancel. A
 * successful response is filtered against certificates already stored locally, and the remainder
 * decides whether the OTP screen, a selection screen or an error message follows. The last HTTP
 * status is kept in errorCode so that the retry action can react to a 403.
 */
package br.gov.tordetra.lannotix.ui.activities.easyemission;

import app.task.CertificateRequestTask;
import app.task.ApiResult;

import mask.CpfTextWatcher;
import mask.DateTextWatcher;

import prefs.Preferences;

import util.Logger;
import util.StringLookup;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.activity.EdgeToEdge;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.ui.activities.BaseLannoTixActivity;
import br.gov.tordetra.lannotix.ui.activities.GeralActivity;
import br.gov.tordetra.lannotix.ui.activities.TutorialActivity;
import br.gov.tordetra.lannotix.ws.dto.CertificateRequestDTO;
import br.gov.tordetra.lannotix.ws.dto.CertificateRequestsDTO;
import br.gov.tordetra.lannotix.ws.dto.PersonalDataDTO;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.Serializable;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class EnterPersonalDataActivity
        extends BaseLannoTixActivity
        implements CertificateRequestTask.CertificateRequestCallback {
    private TextInputLayout birthDateLayout;
    private TextInputEditText birthDateInput;
    private TextInputLayout cpfLayout;
    private TextInputEditText cpfInput;
    private LinearLayout progressLayout;
    private Button tutorialButton;
    private Button continueButton;
    private Button backButton;
    private String cpf;
    private String birthDate;
    private boolean fromLoginFlag;
    private String savedToken;
    private CertificateRequestTask personalDataTask;
    private boolean installMode;
    /**
     * Last status code from the request task; error paths reset it to 0, so only a real 403
     * response lets the retry action navigate onward.
     */
    private int errorCode;

    private String personName;
    /**
     * Holds CertificateRequestDTO elements from the last successful response, trimmed in place by
     * removeInstalledRequests.
     */
    private List certificateRequests;

    /**
     * Fetches the token directly when Play services report SUCCESS. A user-resolvable error offers
     * a retry that installs or updates the services and fetches the token once that succeeds. Any
     * other error just shows a message, so no token is fetched and nothing is submitted.
     */
    private void checkPlayServices() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);

        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                String msg = getString(R.string.play_services_install_required);
                final Activity self = this;
                showRetryError(msg, new Runnable() {
                    @Override
                    public void run() {

                        GoogleApiAvailability
                                .getInstance()
                                .makeGooglePlayServicesAvailable(self)
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(Exception e) {
                                        Logger.log(e.getMessage());
                                        String resultErrorPlay = getString(R.string.play_services_installation_error);
                                        showError(resultErrorPlay);
                                    }
                                })
                                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener() {
                                    @Override
                                    public void onSuccess(Object result) {
                                        triggerTokenFetch(EnterPersonalDataActivity.this);
                                    }
                                });
                    }
                });
            } else {
                String msg = getString(R.string.genericGoogleServicesErrorMsg);
                showError(msg);
            }
        }
        else {
            fetchPushToken();
        }
    }

    /**
     * Hides the keyboard before finishing so it does not stay open over the screen underneath.
     */
    private void closeActivity() {
        hideKeyboard();
        finish();
    }

    /**
     * Only called when exactly one request remains, so index 0 is the single request; its
     * reference number, phone, cell-phone flag, email and approval flag go along with the person's
     * data and install mode.
     */
    private void openOtpScreen() {
        CertificateRequestDTO dto = (CertificateRequestDTO) certificateRequests.get(0);
        Intent nextIntent = new Intent(this, EnterOtpActivity.class);
        nextIntent.putExtra(StringLookup.lookup("", ""), this.fromLoginFlag);
        nextIntent.putExtra(StringLookup.lookup("", ""), this.personName);
        nextIntent.putExtra(StringLookup.lookup("", ""), this.cpf);
        nextIntent.putExtra(StringLookup.lookup("", ""), this.birthDate);
        nextIntent.putExtra(StringLookup.lookup("", ""), dto.getReferenceNumber());
        nextIntent.putExtra(StringLookup.lookup("", ""), dto.getPhoneNumber());
        nextIntent.putExtra(StringLookup.lookup("", ""), dto.getHasCellPhone());
        nextIntent.putExtra(StringLookup.lookup("", ""), dto.getEmail());
        nextIntent.putExtra(StringLookup.lookup("", ""), dto.isApproved());
        nextIntent.putExtra(StringLookup.lookup("", ""), this.installMode);

        startActivity(nextIntent);
    }

    /**
     * Passes the whole remaining request list as a Serializable extra, so the selection screen
     * receives all of them rather than one.
     */
    private void openCertificateSelection() {
        Intent nextIntent = new Intent(this, SelCertificateRequestActivity.class);
        nextIntent.putExtra(StringLookup.lookup("", ""), this.fromLoginFlag);
        nextIntent.putExtra(StringLookup.lookup("", ""), this.personName);
        nextIntent.putExtra(StringLookup.lookup("", ""), cpf);
        nextIntent.putExtra(StringLookup.lookup("", ""), birthDate);
        nextIntent.putExtra(StringLookup.lookup("", ""), (Serializable) certificateRequests);
        nextIntent.putExtra(StringLookup.lookup("", ""), this.installMode);

        startActivity(nextIntent);
    }

    /**
     * Loads every stored Certificate through Sugar ORM and removes from requests, in place through
     * the iterator, each DTO whose certificateMatches reports a match for some stored certificate
     * id. The same list object is returned. With a null list or no stored certificates it is
     * returned untouched.
     */
    private List removeInstalledRequests(List requests) {
        List<Certificate> certificates = com.orm.SugarRecord.listAll(Certificate.class);

        if (requests != null && certificates != null && certificates.size() > 0) {

            Iterator iterator = requests.iterator();
            while (iterator.hasNext()) {
                CertificateRequestDTO dto = (CertificateRequestDTO) iterator.next();
                for (Certificate cert: certificates) {
                    // The break stops scanning certificates once a request is removed, so
                    // iterator.remove runs at most once per element.
                    if (dto.certificateMatches(this, cert.getId())) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }

        return requests;
    }

    /**
     * Example: three requests of which one matches an installed certificate leaves two, so the
     * selection screen opens; if both of those had matched, the no-requests error would show
     * instead.
     */
    private void handleCertificateRequests() {
        this.certificateRequests = removeInstalledRequests(certificateRequests);
        if (this.certificateRequests != null && this.certificateRequests.size() > 0) {
            if (this.certificateRequests.size() == 1) {
                openOtpScreen();
            } else {
                openCertificateSelection();
            }
        } else {
            // Resetting errorCode keeps the retry action from treating this message as a 403.
            errorCode = 0;
            String msg = getString(R.string.no_certificate_request_information_to_process);
            showError(msg);
        }
    }

    /**
     * A stored push token skips straight to validation; otherwise the token must be obtained
     * first, and fetchPushToken submits the form itself once it succeeds.
     */
    private void startSignInFlow() {
        hideKeyboard();

        savedToken = Preferences.getInstance(EnterPersonalDataActivity.this).getPushToken();

        if (savedToken == null || savedToken.isEmpty()) {
            checkPlayServices();
        }
        else {
            validateAndSubmit();
        }
    }

    /**
     * The string must already be stripped to 11 characters. It is rejected if it equals any of the
     * ten looked-up values or has another length, and then both check digits are recomputed from
     * the leading digits. Example: 111444777 gives a weighted sum of 162, 162 % 11 = 8, so the
     * first digit is 3. Then 1114447773 with weights 11 down to 2 gives 204, 204 % 11 = 6, so the
     * second digit is 5, and 11144477735 passes.
     */
    private boolean isValidCpf(String cpf) {
        if (cpf.equals(StringLookup.lookup("", "")) ||
                cpf.equals(StringLookup.lookup("", "")) ||
                cpf.equals(StringLookup.lookup("", "")) ||
                cpf.equals(StringLookup.lookup("", "")) ||
                cpf.equals(StringLookup.lookup("", "")) ||
                cpf.equals(StringLookup.lookup("", "")) ||
                cpf.equals(StringLookup.lookup("", "")) ||
                cpf.equals(StringLookup.lookup("", "")) ||
                cpf.equals(StringLookup.lookup("", "")) ||
                cpf.equals(StringLookup.lookup("", "")) ||
                cpf.length() != 11) { // if length of CPF is different from 11 characters
            return false;
        }

        try {
            // Calculation for first verification digit
            int sum = 0;
            int weight = 10;
            for(int i = 0; i < 9; i++) {
                int num = Character.getNumericValue(cpf.charAt(i));
                sum += num*weight;
                weight--;
            }

            // A remainder of 0 or 1 makes r 11 or 10, and those cases map to check digit 0.
            int r = 11-(sum%11);
            if ((r == 10) || (r == 11)) {
                r = 0;
            }

            // Calculation of the second check digit
            int sum2 = 0;
            int weight2 = 11;
            // The second digit weighs the first ten characters, including the first check digit as
            // entered, from 11 down to 2.
            for(int i = 0; i < 10; i++) {
                int cpfNum2 = Character.getNumericValue(cpf.charAt(i));
                sum2 += cpfNum2*weight2;
                weight2--;
            }
            int r2 = 11-(sum2%11);
            if ((r2 == 10) || (r2 == 11)) {
                r2 = 0;
            }

            if ((r == Character.getNumericValue(cpf.charAt(9))) && (r2 == Character.getNumericValue(cpf.charAt(10)))) {
                return true;
            }
            else {
                return false;
            }
        } catch (Exception erro) {
            return false;
        }
    }



    @Override
    public void onTaskStarted() {
        showLoadingMessage(getString(R.string.certificate_request_in_progress));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before bindViews, whose findViewById calls need it, and
        // readIntentExtras must run before any navigation that reads installMode.
        setContentView(R.layout.activity_personaldata);

        EdgeToEdge.enable(this);

        readIntentExtras();

        bindViews();

        checkForbiddenResponse();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }

    private void triggerClose(EnterPersonalDataActivity activity) {
        activity.closeActivity();
    }

    private void readIntentExtras() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // installMode chooses the destinations in openNextScreen and openTutorialScreen and is
            // forwarded to the OTP and selection screens; it stays false when there are no extras.
            this.installMode = extras.getBoolean(StringLookup.lookup("", ""));
        }
    }

    private void validateAndSubmit() {
        // The || short-circuits, so the birth date is only checked, and its error only shown, once
        // the CPF is valid.
        if(!validateCpf() || !validateBirthDate()) {
            return;
        }

        sendPersonalData();
    }

    /**
     * Failure of the token request is reported to Crashlytics and the log and ends in an error
     * message without submitting. On success the token is stored only if the activity is still
     * alive and not finishing. It is marked as not yet registered and the form is validated and
     * submitted. If the activity is gone, the situation is recorded instead.
     */
    private void fetchPushToken() {
        // The weak reference keeps the pending Firebase callback from holding this activity alive
        // after it closes.
        WeakReference<EnterPersonalDataActivity> activityWeakReference = new WeakReference<>(this);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (!task.isSuccessful()) {
                    Throwable taskException = task.getException();
                    String exceptionMessage = "";
                    if (taskException != null) {
                        exceptionMessage = taskException.getMessage();
                        if (exceptionMessage == null) {
                            exceptionMessage = "";
                        }
                    }
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception(StringLookup.lookup("", "") +
                            exceptionMessage));
                    Logger.log(StringLookup.lookup("", "") + exceptionMessage);

                    String errorMessage = getString(R.string.REQ_MISSING_PARAMETER);
                    showError(errorMessage);
                    return;
                }

                Reference self = activityWeakReference;

                if (self != null) {
                    Activity activity = (Activity) self.get();
                    if (activity != null && !activity.isFinishing()) {
                        String token = (String) task.getResult();
                        Preferences.getInstance(activity).setPushToken(token);
                        Preferences.getInstance(activity).setPushTokenRegistered(false);

                        triggerSubmit(EnterPersonalDataActivity.this);

                        Logger.log(StringLookup.lookup("", "") + token);
                        return;
                    }
                    String msg = StringLookup.lookup("", "");
                    com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().recordException(new Exception(msg));
                    Logger.log(msg);
                }
            }
        });


    }

    private void triggerStartFlow(EnterPersonalDataActivity activity) {
        activity.startSignInFlow();
    }

    private void triggerSubmit(EnterPersonalDataActivity activity) {
        activity.validateAndSubmit();
    }

    private void triggerTokenFetch(EnterPersonalDataActivity activity) {
        activity.fetchPushToken();
    }

    /**
     * In install mode the flow continues to the certificate-install prompt; otherwise
     * GeralActivity opens with 1003 under a looked-up key. Either way the back stack is cleared,
     * so back does not return here.
     */
    private void openNextScreen() {
        Intent newIntent;
        if (this.installMode) {
            newIntent = new Intent(this, AskInstallCertificateActivity.class);
        }
        else {
            newIntent = new Intent(this, GeralActivity.class);
            newIntent.putExtra(StringLookup.lookup("", ""), 1003);
        }
        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(newIntent);
    }

    private void triggerOpenNext(EnterPersonalDataActivity activity) {
        activity.openNextScreen();
    }

    /**
     * Uses the same install-mode split as openNextScreen: the tutorial with 1 in install mode,
     * otherwise GeralActivity with 1002, both clearing the task.
     */
    private void openTutorialScreen() {
        Intent newIntent;
        if (this.installMode) {
            newIntent = new Intent(this, TutorialActivity.class);
            newIntent.putExtra(StringLookup.lookup("", ""), 1);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        else {
            newIntent = new Intent(this, GeralActivity.class);
            newIntent.putExtra(StringLookup.lookup("", ""), 1002);
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        startActivity(newIntent);
    }

    private void triggerOpenTutorial(EnterPersonalDataActivity activity) {
        activity.openTutorialScreen();
    }

    /**
     * Requires cpf and birthDate to have been set by a successful validation pass. This activity
     * is the task's callback, so progress and results arrive in onTaskStarted, onResult and
     * onCancel.
     */
    private void sendPersonalData() {
        PersonalDataDTO dto = new PersonalDataDTO(cpf, birthDate);
        personalDataTask = new CertificateRequestTask(this);
        personalDataTask.execute(dto);
    }

    /**
     * Registers the retry action with the base class. It only moves on to the next screen when the
     * last response status was 403 and does nothing for any other code.
     */
    private void checkForbiddenResponse() {
        setRetryAction(new Runnable() {
            @Override
            public void run() {
                if (EnterPersonalDataActivity.this.errorCode == 403) {
                    triggerOpenNext(EnterPersonalDataActivity.this);
                }
            }
        });
    }

    private void bindViews() {
        cpfLayout = (TextInputLayout) findViewById(R.id.inputCPFLayout);
        cpfInput = (TextInputEditText) findViewById(R.id.inputCPF);
        birthDateLayout = (TextInputLayout) findViewById(R.id.inputDateLayout);
        birthDateInput = (TextInputEditText) findViewById(R.id.inputBirthDate);
        progressLayout = (LinearLayout) findViewById(R.id.progressCpf);
        tutorialButton = (Button) findViewById(R.id.btStartTutorial);
        continueButton = (Button) findViewById(R.id.btStartFlow);
        backButton = (Button) findViewById(R.id.btClose);

        // The progress layout is made visible as soon as the views are bound.
        progressLayout.setVisibility(View.VISIBLE);

        // binding the button for starting the tutorial
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerOpenTutorial(EnterPersonalDataActivity.this);
            }
        });

        // binding the button for starting of the flow
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerStartFlow(EnterPersonalDataActivity.this);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                triggerClose(EnterPersonalDataActivity.this);
            }
        });

        // The watchers format the text as it is typed; validateCpf later strips the characters
        // matching a looked-up pattern before checking.
        cpfInput.addTextChangedListener(new CpfTextWatcher());
        birthDateInput.addTextChangedListener(new DateTextWatcher());
    }

    /**
     * Parses the trimmed text with one looked-up pattern. It rejects years before 1900, dates not
     * strictly before now and unparseable text. A valid date is stored in birthDate, reformatted
     * with a second looked-up pattern for the request. On error the field shows the message, takes
     * focus and birthDate is cleared.
     */
    private boolean validateBirthDate() {
        boolean isError = false;
        String dateStr = birthDateInput.getText().toString().trim();
        if (dateStr.isEmpty()) {
            isError = true;
        }
        else {
            DateFormat df = new SimpleDateFormat(StringLookup.lookup("", ""));
            try {
                Date date = df.parse(dateStr);
                java.util.Calendar cal = new GregorianCalendar();
                cal.setTime(date);
                if (cal.get(Calendar.YEAR) < 1900) {
                    isError = true;
                }
                else {
                    Date now = new Date();
                    if (date.before(now)) {
                        birthDate = new SimpleDateFormat(StringLookup.lookup("", "")).format(date);
                    }
                    else {
                        isError = true;
                    }
                }
            } catch (ParseException ex) {
                isError = true;
            }

        }

        if (isError) {
            String resultMessage = getString(R.string.invalid_birthday_date);
            birthDateLayout.setError(resultMessage);
            birthDateInput.requestFocus();
            birthDate = null;
            return false;
        }
        else {
            birthDateLayout.setErrorEnabled(false);
            return true;
        }
    }

    /**
     * Stores the stripped digits in cpf only when they pass isValidCpf; otherwise it marks the
     * field, focuses it and clears cpf so stale values cannot be submitted.
     */
    private boolean validateCpf() {
        String cpfTemp = cpfInput.getText().toString().trim().replaceAll(StringLookup.lookup("", ""), "");
        if (cpfTemp.isEmpty() || !isValidCpf(cpfTemp)) {
            String resultMessage = getString(R.string.invalid_cpf);
            cpfLayout.setError(resultMessage);
            cpfInput.requestFocus();
            cpf = null;
            return false;
        }
        else {
            cpfLayout.setErrorEnabled(false);
            cpf = cpfTemp;
            return true;
        }
    }

    @Override
    public void onResult(ApiResult result) {
        // Loading dialogs are dismissed before branching so that neither the next screen nor an
        // error message opens beneath them.
        dismissAll();

        if (result != null) {
            // The status is recorded for both success and failure, so a 403 returned through
            // showApiResult enables the retry action's navigation.
            this.errorCode = result.getStatusCode();
            if (result.isSuccessful()) {
                // On success the data is cast to CertificateRequestsDTO, whose person name and
                // request list drive handleCertificateRequests.
                CertificateRequestsDTO responseDTO = (CertificateRequestsDTO) result.getData();

                this.personName = responseDTO.personName;
                this.certificateRequests = responseDTO.certificateRequests;
                this.handleCertificateRequests();
            }
            else {
                this.showApiResult(result);
            }
        }
        else {
            // A null result means no response was obtained, so errorCode is reset and a generic
            // fetch error is shown.
            this.errorCode = 0;
            String errorMessage = getString(R.string.error_fetching_certificate_request_for_cpf_and_birthdate);
            showError(errorMessage);
        }
    }

    /**
     * Cancellation also resets errorCode, so the retry action does nothing afterwards.
     */
    @Override
    public void onCancel() {
        errorCode = 0;
        String errorMessage = getString(R.string.error_saving_token_for_push_messaging);
        showError(errorMessage);
    }
}
