package app.security;

import br.gov.tordetra.lannotix.LannoTix;
import br.gov.tordetra.lannotix.R;

/**
 * Why a device attestation gave no token; its mnemonic goes to the server in the x-app-error header.
 */
public enum CredentialResult {
    /** the attestation could not be made */
    ERROR,
    /** Google Play services are missing, disabled or out of date on this device */
    SERVICES_UNAVAILABLE;

    public String getToken() {
        return name();
    }

    public String getPin() {
        return getToken();
    }

    public String getErrorMessage() {
        return LannoTix.getContext().getString(R.string.login_err_service);
    }
}
