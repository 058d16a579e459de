package app.certificate.ui2;

import app.certificate.LannoTixFragment;
import app.dialog.CertificateRecovery;

import helpers.FingerprintHelper;
import helpers.PasswordTextWatcher;

import app.detect.StringUtils;
import app.security.CertKeyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import util.StringLookup;
import prefs.Preferences;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.gov.tordetra.lannotix.R;
import br.gov.tordetra.lannotix.models.Certificate;

import com.google.android.material.textfield.TextInputLayout;

/**
 * Fragment for password or fingerprint authentication.
 * Provides a password input with validation and optional fingerprint support.
 */
public class PasswordEntryFragment extends LannoTixFragment implements FingerprintHelper.FingerprintCallback {

    private TextView instructionText;
    private EditText passwordInput;
    private TextInputLayout passwordLayout;
    private TextView hintText;
    private Button submitButton, cancelButton;
    private TextView recoveryLink, helperTextView;
    private LinearLayout buttonLayout;

    private SigningListener listener;
    private FingerprintHelper fingerprintHelper;
    private Certificate certificate;
    public static int permissionRequestCode = 11;

    private String helperText = "";

    private boolean alternateMode = false;

    /**
     * Sets up fingerprint authentication if available and certificate supports it.
     */
    private void setupFingerprint() {
        fingerprintHelper = new FingerprintHelper(getActivity(), this);
        if ((certificate != null) && fingerprintHelper.isAvailable()) {
            if (certificate.fingerprint != null && certificate.fingerprint) {
                // hide password and sign button
                passwordLayout.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
                submitButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);

                // show the password entry again when the fingerprint helper falls back
                fingerprintHelper.startListening(new Runnable() {
                    @Override
                    public void run() {
                        passwordLayout.setVisibility(View.VISIBLE);
                        submitButton.setVisibility(View.VISIBLE);
                        buttonLayout.setVisibility(View.VISIBLE);
                        cancelButton.setVisibility(View.GONE);

                        // Force focus on password input
                        passwordInput.requestFocus();
                        passwordInput.post(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodManager imm = getActivity().getSystemService(InputMethodManager.class);
                                imm.showSoftInput(passwordInput, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Hides the keyboard when needed.
     */
    private void hideKeyboard() {
        InputMethodManager imm = getActivity().getSystemService(InputMethodManager.class);
        imm.hideSoftInputFromWindow(passwordInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Binds the action buttons.
     */
    private void bindButtons(View view) {
        submitButton = view.findViewById(R.id.button_password_entry);
        cancelButton = view.findViewById(R.id.button_cancel_password_entry);
    }

    /**
     * Initializes view references from the layout.
     */
    private void bindViews(View view) {
        instructionText = view.findViewById(R.id.instruction_text);
        hintText = view.findViewById(R.id.hint_text);
        passwordInput = view.findViewById(R.id.password_input);
        passwordLayout = view.findViewById(R.id.passwordLayout);
        buttonLayout = view.findViewById(R.id.password_button_layout);
        recoveryLink = view.findViewById(R.id.info_link);
        helperTextView = view.findViewById(R.id.helper_text);
    }

    /**
     * Configures listeners.
     */
    private void setupButtonListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validate password when done button is clicked
                if (!validateInput()) {
                    return;
                }

                hideKeyboard();

                signWithPassword(passwordInput.getText().toString());
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel the fingerprint authentication
                fingerprintHelper.cancel();
            }
        });
    }

    private void setupRecoveryLink() {
        recoveryLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecoveryDialog();
            }
        });
        if (hasCertificateEmail()) recoveryLink.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up a password text watcher that revalidates the input.
     */
    private void setupPasswordWatcher() {
        passwordInput.addTextChangedListener(new PasswordTextWatcher(getActivity(), new Runnable() {
            @Override
            public void run() {
                validateInput();
            }
        }));
    }

    private void showHelperText() {
        if (helperText.isEmpty()) return;
        helperTextView.setText(helperText);
    }

    /**
     * Shows the certificate recovery dialog.
     */
    private void showRecoveryDialog() {
        new CertificateRecovery(getActivity(), certificate);
    }

    /**
     * Checks if certificate has an email address.
     */
    private boolean hasCertificateEmail() {
        return certificate != null && certificate.hasEmail();
    }

    /**
     * Updates instructions based on the alternate mode.
     */
    private void updateInstructions() {
        if (alternateMode) {
            instructionText.setText(getString(R.string.signing_password_required));
            hintText.setVisibility(View.GONE);
        } else {
            instructionText.setText(getString(R.string.signing_password_required_others));
            hintText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Validates the password input.
     *
     * @return True if the password is valid, false otherwise
     */
    private boolean validateInput() {
        // Check if password layout is visible
        if (passwordLayout.getVisibility() == View.VISIBLE) {
            String password = passwordInput.getText().toString().trim();

            // If not empty
            if (password.isEmpty()) {
                passwordLayout.setError(getString(R.string.error_password_required));
                passwordInput.requestFocus();
                return false;
            }

            // If valid (at least 8 characters long)
            if (passwordInput.getText().length() < 8) {
                passwordLayout.setError(getString(R.string.error_password_invalid));
                passwordInput.requestFocus();
                return false;
            }
        }
        passwordLayout.setErrorEnabled(false);
        return true;
    }

    /**
     * Signs using fingerprint.
     */
    @Override
    public void onFingerprintSuccess() {
        if (listener == null) {
            Log.e(getClass().getSimpleName(), StringLookup.get("", ""));
            return;
        }

        final Preferences mSettings = Preferences.getInstance(getContext());
        final String encryptedData = mSettings.getEncryptedToken(certificate.installation);

        CertKeyManager certKeyManager = new CertKeyManager(getContext());
        String accessToken = certKeyManager.decryptData(certificate.installation, encryptedData);

        listener.onSign(accessToken, true);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateInstructions();
        showHelperText();
    }

    /**
     * Called when the view has been created
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initDialogs(getView());
    }

    /**
     * Called when the fragment is attached to its context.
     * Gets a reference to the parent fragment.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        final Fragment parent = getParentFragment();
        if (parent instanceof SigningListener) {
            this.listener = (SigningListener) parent;
        }
    }

    /**
     * Signs using entered password.
     */
    public void signWithPassword(String password) {
        if (listener == null) {
            Log.e(getClass().getSimpleName(), StringLookup.get("", ""));
            return;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            // check the required permission
            int permissionState = ContextCompat.checkSelfPermission(getActivity(),
                    StringLookup.get("", ""));
            if (permissionState == PackageManager.PERMISSION_DENIED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        getActivity(),
                        new String[]{StringLookup.get("", "")},
                        permissionRequestCode);
                return;
            }
        }

        if (StringUtils.isNullOrEmpty(password)) {
            showErrorDialog(getString(R.string.error_password_required));
        }

        listener.onSign(password, false);
    }

    /**
     * Sets a helper text to be displayed below the instruction text
     *
     * @param helperTextToSet The text to display
     */
    public void setHelperText(String helperTextToSet) {
        helperText = helperTextToSet;
    }

    /**
     * Sets the alternate mode for the fragment
     *
     * @param alternateModeToSet Whether to use alternate mode
     */
    public void setAlternateMode(boolean alternateModeToSet) {
        alternateMode = alternateModeToSet;
    }

    /**
     * Called to have the fragment instantiate its user interface view.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_lannotix_password_entry, container, false);
        bindViews(v);
        bindButtons(v);
        setupPasswordWatcher();
        setupButtonListeners();
        if (listener != null) {
            certificate = listener.getCertificate();
            setupFingerprint();
            setupRecoveryLink();
        }

        return v;
    }

    /**
     * Releases the reference to the listener.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Interface for receiving signing events.
     */
    interface SigningListener {
        Certificate getCertificate();

        void onSign(String password, Boolean fingerprint);
    }
}
