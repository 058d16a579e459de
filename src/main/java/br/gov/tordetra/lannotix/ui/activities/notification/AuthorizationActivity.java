/*
 * Lets the user approve or deny a pending authentication request for a certificate on a given
 * computer. When the screen was not opened from a notification, onStart first runs a HookDetector
 * behind an uncancellable loading view, and the request is loaded only if the detector reports
 * nothing; from a notification, it loads at once. Loading reads ids from the intent extras, looks
 * up the Certificate and Computer records and fills the views. An approval by PIN or fingerprint
 * token, or a denial, stores pendingAnswer and authorized and calls the inherited authenticate. A
 * local broadcast received while the screen is resumed then drives submitAnswer, which sends the
 * answer in an AuthenticationAnswerTask.
 */
package br.gov.tordetra.lannotix.ui.activities.notification;

import app.task.ApiResult;

import helpers.FingerprintHelper;

import helpers.PasswordTextWatcher;

import app.detect.HookDetector;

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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dialog.CertificateRecovery;

import actions.ActionType;

import app.notification.NotificationHandler;

import app.security.CertKeyManager;

import prefs.Preferences;

import app.task.AuthenticationAnswerTask;

import util.Logger;

import util.StringLookup;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Authentication;
import br.gov.tordetra.lannotix.models.Certificate;
import br.gov.tordetra.lannotix.models.Computer;
import br.gov.tordetra.lannotix.models.Notification;
import br.gov.tordetra.lannotix.ui.activities.BaseLannoTixActivity;
import br.gov.tordetra.lannotix.ui.activities.CheckPinActivity;

import com.google.android.material.textfield.TextInputLayout;

import com.orm.SugarRecord;

import java.util.List;

public class AuthorizationActivity extends BaseLannoTixActivity implements FingerprintHelper.FingerprintCallback {

	private Authentication authentication;
	private Certificate certificate;
	/**
	 * Holds the decision of the last user action; the broadcast receiver passes it to
	 * submitAnswer, so it must be set before authenticate is called.
	 */
	private boolean authorized = false;
	/**
	 * Copied from the extras into both the answer and a separate OTP object when the answer is
	 * submitted.
	 */
	private String otpCode = "";
	private String authenticationId = null;
	private String certificateId = null;
	private String computerId = null;
	private String notificationId = null;
	private TextView nameText;
	private TextView computerText;
	private TextView infoText;
	private Button primaryButton;
	private Button fingerprintButton;
	private Button cancelButton;
	private TextView sendEmailText;
	private LinearLayout pinLayout;
	private EditText pinEditText;
	private TextInputLayout pinInputLayout;

	private BroadcastReceiver resultReceiver = null;
	private FingerprintHelper fingerprintAuth;
	private HookDetector hookDetector;
	/**
	 * Answer built by the last approve or deny action. It stays null until one happens, and
	 * submitAnswer logs and returns on null.
	 */
	private Authentication.Answer pendingAnswer;
	/**
	 * Read once in onCreate. When true, onStart skips the hook check and loads the request
	 * directly.
	 */
	private boolean fromNotification = false;
	private String requestInfo = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorization);
		EdgeToEdge.enable(this);
		readFromIntent();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with registerReceiver in onResume, so result broadcasts are handled only while
		// the screen is in the foreground.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(resultReceiver);
	}

	@Override
	protected void onResume() {
		Logger.trace(StringLookup.decode("",""));
		super.onResume();
		registerReceiver();
		startLegacyUpdateIfNeeded();
		// Finishes the screen if this notification was already answered, so a reopened screen
		// cannot answer it twice.
		checkNotificationHandled();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (fromNotification) {
			loadAuthorization();
			return;
		}
		// Any detector left from an earlier start is stopped before a new one replaces it, so only
		// one check reports back.
		if (hookDetector != null) {
			hookDetector.stop();
		}

		// The loading view stays until onHookCheckResult calls dismissAll.
		showUncancellableLoading();
		hookDetector = new HookDetector(createResultListener());
		hookDetector.start(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clearing the field lets the next onStart start a fresh check.
		if (hookDetector != null) {
			hookDetector.stop();
			hookDetector = null;
		}
	}

	@Override
	public void onFingerprintSuccess() {
		final Preferences preferences = Preferences.getInstance(this);
		// The token is stored per certificate installation. certificate is non-null here because
		// fingerprint mode is only set up after populateView has checked it.
		final String encryptedToken = preferences.getEncryptedToken(certificate.installation);
		final String accessToken = new CertKeyManager(this).generateAccessToken(certificate.installation, encryptedToken);
		authorizeWithAccessToken(accessToken);
	}

	/**
	 * Order matters: views must be bound before populateView touches them, and the ids from
	 * readExtras must exist before the records are looked up.
	 */
	private void loadAuthorization() {
		bindViews();
		readExtras();
		loadCertificate();
		populateView(findComputer());
	}

	private void readFromIntent() {
		final Intent intent = getIntent();
		if (intent != null) {
			fromNotification = intent.getBooleanExtra(StringLookup.decode("",""), false);
		}
	}

	private void bindViews() {
		nameText = findViewById(R.id.nameText);
		computerText = findViewById(R.id.computerText);
		infoText = findViewById(R.id.infoText);
		primaryButton = findViewById(R.id.primaryButton);
		fingerprintButton = findViewById(R.id.fingerprintButton2);
		cancelButton = findViewById(R.id.cancelAuthorization);
		sendEmailText = findViewById(R.id.sendEmail);
		pinLayout = findViewById(R.id.pinText);
		pinEditText = findViewById(R.id.passwordEditText);
		pinInputLayout = findViewById(R.id.passwordTextInputLayout);
	}

	private void readExtras() {
		final Intent activityIntent = getIntent();
		if (activityIntent != null) {
			final NotificationHandler notificationHandler = new NotificationHandler();
			// The raw extras are rebuilt into an intent by NotificationHandler. If it returns null
			// or no extras, every id stays null and populateView falls into cancel mode.
			final Intent intent = notificationHandler.createIntentFromBundle(this, activityIntent.getExtras());
			if (intent != null) {
				final Bundle extras = intent.getExtras();
				if (extras != null) {
					notificationHandler.saveBundleNotification(intent.getExtras());
					authenticationId = extras.getString(StringLookup.decode("",""));
					certificateId = extras.getString(StringLookup.decode("",""));
					computerId = extras.getString(StringLookup.decode("",""));
					requestInfo = extras.getString(StringLookup.decode("",""));
					otpCode = extras.getString(StringLookup.decode("",""));
					notificationId = extras.getString(StringLookup.decode("",""));
				}
			}
		}
	}

	private void loadCertificate() {
		// Long.valueOf throws NumberFormatException on an id that is not a decimal number.
		if (certificateId != null) {
			certificate = SugarRecord.findById(Certificate.class, Long.valueOf(certificateId));
		}
	}

	private Computer findComputer() {
		if (computerId != null) {
			return SugarRecord.findById(Computer.class, Long.valueOf(computerId));
		}
		return null;
	}

	private void populateView(Computer computer) {
		// Missing ids and records missing from storage get different messages. Both leave only a
		// Close button.
		if (authenticationId == null || certificateId == null || computerId == null) {
			showCancelMode();
			Toast.makeText(this, getString(R.string.lannotix_authorize_unable_to_load), Toast.LENGTH_LONG).show();
			return;
		}
		if (computer == null || certificate == null) {
			showCancelMode();
			Toast.makeText(this, getString(R.string.lannotix_authorize_error_loading_data), Toast.LENGTH_LONG).show();
			return;
		}

		// Only the id is set; the answer and OTP are attached later in submitAnswer.
		authentication = new Authentication();
		authentication.setId(Long.valueOf(authenticationId));
		nameText.setText(certificate.name);
		computerText.setText(computer.name);
		infoText.setText(requestInfo);
		// Without an email the request cannot be answered here. Only cancel mode is shown, and no
		// click or input listeners are bound.
		if (!certificate.hasEmail()) {
			showCancelMode();
			Toast.makeText(this, getString(R.string.lannotix_authorize_account_missing_error_message), Toast.LENGTH_LONG).show();
		} else {
			setupFingerprint();
			bindClickListeners();
			setupInputListeners();
		}

		// Runs whether or not the certificate has an email. While the check is still required,
		// both approve paths refuse and show the same message.
		if (certificate.isPinCheckRequired()) {
			Toast.makeText(this, getString(R.string.lannotix_authorize_pin_check_message), Toast.LENGTH_LONG).show();
			openPinCheck();
		}
	}

	private void bindClickListeners() {
		// The fingerprint button cancels the fingerprint listening rather than starting it.
		fingerprintButton.setOnClickListener(this::stopFingerprint);
		primaryButton.setOnClickListener(this::confirmPin);
		cancelButton.setOnClickListener(this::deny);
	}

	private void showCancelMode() {
		fingerprintButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		primaryButton.setText(R.string.btn_close);
		// Replaces the confirmPin listener, so the primary button now only closes the screen.
		primaryButton.setOnClickListener(this::closeScreen);
		sendEmailText.setVisibility(View.INVISIBLE);
		pinInputLayout.setVisibility(View.GONE);
	}

	private void showPinInput() {
		pinInputLayout.setVisibility(View.VISIBLE);
		primaryButton.setVisibility(View.VISIBLE);
		pinLayout.setVisibility(View.VISIBLE);
		fingerprintButton.setVisibility(View.GONE);
		pinEditText.requestFocus();
		// Posted so the keyboard request runs after the focus change has been processed on the UI
		// thread.
		pinEditText.post(this::showKeyboard);
	}

	private void showKeyboard() {
		getSystemService(InputMethodManager.class).showSoftInput(pinEditText, InputMethodManager.SHOW_IMPLICIT);
	}

	private void hidePinKeyboard() {
		getSystemService(InputMethodManager.class).hideSoftInputFromWindow(pinEditText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void closeScreen(View view) {
		finish();
	}

	private void stopFingerprint(View view) {
		fingerprintAuth.cancel();
	}

	private void confirmPin(View view) {
		// On a failed check, validatePin has already set the error text and focus.
		if (!validatePin()) {
			return;
		}
		hidePinKeyboard();
		authorizeWithPin(pinEditText.getText().toString());
	}

	private void deny(View view) {
		// A denial carries a null PIN, and unlike the approve paths it is sent even when a PIN
		// check is required.
		denyWithPin(null);
	}

	public void authorizeWithPin(String pin) {
		// Returns before touching authorized or pendingAnswer, so nothing is sent while the
		// certificate still needs its PIN check.
		if (certificate.isPinCheckRequired()) {
			Toast.makeText(this, getString(R.string.lannotix_authorize_pin_check_message), Toast.LENGTH_LONG).show();
			return;
		}
		authorized = true;
		final Authentication.AnswerPin answer = new Authentication.AnswerPin();
		answer.certificatePin = pin;
		pendingAnswer = answer;
		authenticate(StringLookup.decode("",""));
	}

	public void authorizeWithAccessToken(String accessToken) {
		if (certificate.isPinCheckRequired()) {
			Toast.makeText(this, getString(R.string.lannotix_authorize_pin_check_message), Toast.LENGTH_LONG).show();
			return;
		}
		final Authentication.AnswerAccessToken answer = new Authentication.AnswerAccessToken();
		answer.accessToken = accessToken;
		pendingAnswer = answer;
		// Same flow as authorizeWithPin, but the answer carries the token derived after a
		// fingerprint match instead of a PIN.
		authorized = true;
		authenticate(StringLookup.decode("",""));
	}

	public void denyWithPin(String pin) {
		authorized = false;
		final Authentication.AnswerPin answer = new Authentication.AnswerPin();
		answer.certificatePin = pin;
		pendingAnswer = answer;
		authenticate(StringLookup.decode("",""));
	}

	private void openPinCheck() {
		final List<Certificate> certificateList = Certificate.listWithPinCheckRequired();
		// CheckPinActivity is only opened if at least one stored certificate needs a PIN check. It
		// receives this certificate's id.
		if (certificateList != null && certificateList.size() > 0) {
			final Intent intent = new Intent(this, CheckPinActivity.class);
			intent.putExtra(StringLookup.decode("",""), certificate.getId());
			startActivity(intent);
		}
	}

	private void showAuthorizationError() {
		showError(getString(R.string.file_import_generic_error_message));
	}

	private boolean validatePin() {
		// Both checks apply only while the PIN field is visible, so in fingerprint mode
		// validatePin always passes. The empty check trims, the length check does not: "   12345
		// " has length 10 and passes, while "abc" fails as too short.
		if (pinInputLayout.getVisibility() == View.VISIBLE && pinEditText.getText().toString().trim().isEmpty()) {
			pinInputLayout.setError(getString(R.string.error_empty_pin));
			pinEditText.requestFocus();
			return false;
		}
		if (pinInputLayout.getVisibility() == View.VISIBLE && pinEditText.getText().length() < 8) {
			pinInputLayout.setError(getString(R.string.error_invalid_pin_short));
			pinEditText.requestFocus();
			return false;
		}
		// Clearing the error here is what removes a stale message once the text watcher sees valid
		// input.
		pinInputLayout.setErrorEnabled(false);
		return true;
	}

	private void onHookCheckResult(boolean detected, String message) {
		dismissAll();
		// On detection, the retry action closes the screen instead of loading the request.
		if (detected) {
			setRetryAction(this::finish);
			showError(StringLookup.decode("",""));
		} else {
			if (hookDetector != null) {
				hookDetector.stop();
			}
			loadAuthorization();
		}
	}

	private void submitAnswer(boolean authorized, Authentication.Answer answer) {
		// The broadcast can arrive while the screen is closing; nothing is sent then.
		if (isFinishing() || isDestroyed()) {
			Logger.error(getLocalClassName(), StringLookup.decode("",""), StringLookup.decode("",""));
			return;
		}

		if (answer == null) {
			Logger.error(getLocalClassName(), StringLookup.decode("",""), StringLookup.decode("",""));
			return;
		}

		authentication.answer = answer;
		// The flag passed in overrides whatever the answer object held, so the same answer type
		// serves both approve and deny.
		authentication.answer.authorized = authorized;
		authentication.answer.otp = otpCode;
		final Authentication.OTP otp = new Authentication.OTP();
		otp.otp = authentication.answer.otp;
		authentication.otp = otp;

		final BaseLannoTixActivity self = this;
		new AuthenticationAnswerTask(this) {
			protected void handleTaskResult(ApiResult taskResult) {
				BaseLannoTixActivity activity = self;
				if (activity == null || activity.isFinishing()) {
					return;
				}
				// The notification is marked handled on success and on failure, so
				// checkNotificationHandled closes the screen on a later resume.
				Notification.setAsHandled(notificationId, authenticationId);
				activity.dismissAll();

				if (taskResult.isSuccessful()) {
					Toast.makeText(activity, R.string.success_answering, Toast.LENGTH_SHORT).show();
					AuthorizationActivity.this.finish();
				} else {
					activity.showApiResult(taskResult);
					// After a failed approval the screen stays open so the user can try again. A
					// failed denial still closes it.
					if (!authorized) {
						AuthorizationActivity.this.finish();
					}
				}
			}

			@Override
			protected void onPreExecute() {
				showLoadingMessage(getString(R.string.authentication_try));
			}

			protected void onPostExecute(ApiResult taskResult) {
				handleTaskResult(taskResult);
			}
		}
				.execute(authentication);
	}

	public void openSendEmail() {
		new CertificateRecovery(this, certificate);
	}

	public boolean certificateHasEmail() {
		return certificate.hasEmail();
	}

	private void setupInputListeners() {
		sendEmailText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openSendEmail();
			}
		});

		// The link is shown only when the certificate has an email; it is registered above either
		// way.
		if (certificateHasEmail()) {
			sendEmailText.setVisibility(View.VISIBLE);
		}
		// Revalidates on each edit, so an error shown after a bad confirm clears as soon as the
		// PIN is long enough.
		pinEditText.addTextChangedListener(new PasswordTextWatcher(this, this::validatePin));
	}

	// Reacts to the local broadcast that reports the outcome of the pending action.
	protected void registerReceiver() {
		// A new receiver replaces the field on each resume, and onPause unregisters it. A missing
		// or unknown action type shows the generic authorization error.
		resultReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				ActionType actionType = (ActionType) intent.getSerializableExtra(StringLookup.decode("",""));
				if (actionType != null) {
					switch (actionType) {
						case CANCELLED:
							showPermissionError();
							break;
						case SUCCESS:
							// Sends the state stored by the last approve or deny call, not
							// anything carried in the broadcast.
							submitAnswer(authorized, pendingAnswer);
							break;
						default:
							showAuthorizationError();
							break;
					}
				} else {
					showAuthorizationError();
				}
			}
		};
		LocalBroadcastManager.getInstance(this).registerReceiver(resultReceiver, new IntentFilter(StringLookup.decode("","")));
	}

	private void checkNotificationHandled() {
		if (Notification.thereIsNotificationHandled(notificationId, authenticationId)) {
			Toast.makeText(this, getString(R.string.notification_empty_page_text), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void setupFingerprint() {
		// The helper is created before the null check, so stopFingerprint still has an object to
		// cancel.
		fingerprintAuth = new FingerprintHelper(this, this);
		if (certificate == null) {
			Logger.error(getClass().getSimpleName(), StringLookup.decode("",""), StringLookup.decode("",""));
			return;
		}
		// A null fingerprint flag counts as off; then the PIN field, primary button and its
		// listeners stay as laid out.
		if (!fingerprintAuth.isAvailable() || certificate.fingerprint == null || !certificate.fingerprint.booleanValue()) {
			return;
		}
		pinInputLayout.setVisibility(View.GONE);
		pinLayout.setVisibility(View.GONE);
		primaryButton.setVisibility(View.GONE);
		fingerprintButton.setVisibility(View.VISIBLE);
		// showPinInput is handed to the helper as a fallback: when the helper calls it, the
		// fingerprint button is hidden and PIN entry is shown.
		fingerprintAuth.startListening(this::showPinInput);
	}

	private HookDetector.ResultListener createResultListener() {
		// The lambda calls back into this activity, so onStop stops and drops the detector to end
		// the check with the screen.
		return (detected, message) -> onHookCheckResult(detected, message);
	}
}
