/*
 * Serializable credential for a browser session, carrying an installation id, a one-time password,
 * an auth token and a session period under JSON names. The two nested subclasses each add one
 * secret, either a PIN or an access token. Gson includes the inherited fields when it serialises
 * an instance of either subclass.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BrowserCredential implements Serializable {

    @SerializedName("instalacao")
    private String installation;

    @SerializedName("otp")
    private String otp;

    @SerializedName("tokenAuth")
    private String tokenAuth;

    /**
     * Has a setter but no getter, so from code it is only written, and serialisation is its only
     * reader.
     */
    @SerializedName("periodoSignatureSession")
    private String periodoSignatureSession;

    public String getInstallation() {
        return installation;
    }

    public String getOtp() {
        return otp;
    }

    public String getTokenAuth() {
        return tokenAuth;
    }

    public void setInstallation(String installation) {
        this.installation = installation;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setTokenAuth(String tokenAuth) {
        this.tokenAuth = tokenAuth;
    }

    public void setPeriodoSignatureSession(String periodoSignatureSession) {
        this.periodoSignatureSession = periodoSignatureSession;
    }

    /**
     * Variant used when the credential carries a PIN under the "pin" key.
     */
    public static class BrowserCredentialPin extends BrowserCredential {

        @SerializedName("pin")
        private String pin;

        public String getPin() {
            return pin;
        }

        public void setPin(String pin) {
            this.pin = pin;
        }
    }

    /**
     * Variant used when the credential carries an access token under "accessToken".
     */
    public static class BrowserCredentialAccessToken extends BrowserCredential {

        @SerializedName("accessToken")
        private String accessToken;

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }
    }

}
