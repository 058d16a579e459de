/*
 * Holds the data sent to register a device with a credential, with JSON names taken from the
 * @SerializedName annotations and Serializable so it can be passed between Android components. The
 * constructor sets the key, push, attestation and root values once, with no setters for them.
 * Access code, password and reference number start null and are filled through their setters, so
 * callers set them before the object is serialized.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import android.os.Build;

import java.io.Serializable;

import util.StringLookup;

public class DeviceRegistrationWithCredentialData implements Serializable {
    @SerializedName("accessCode")
    private String accessCode;
    @SerializedName("password")
    private String password;
    @SerializedName("referenceNumber")
    private Long referenceNumber;
    @SerializedName("deviceName")
    private String deviceName = Build.MODEL + StringLookup.get("", "") + Build.BRAND;
    @SerializedName("publicKey")
    private String publicKey;
    @SerializedName("pushId")
    private String pushId;
    @SerializedName("plataform")
    private String plataform;
    @SerializedName("attestationToken")
    private String attestationToken;
    @SerializedName("attestationErrorMnemonico")
    private String attestationErrorMnemonico;
    @SerializedName("isRooted")
    private Boolean isRooted;

    public DeviceRegistrationWithCredentialData(String publicKey, String pushId, String attestationToken, String attestationErrorMnemonico, Boolean isRooted) {
        this.publicKey = publicKey;
        this.pushId = pushId;
        // The platform is not a constructor argument; it is taken from StringLookup rather than
        // from the caller.
        this.plataform = StringLookup.get("", "");
        this.attestationToken = attestationToken;
        this.attestationErrorMnemonico = attestationErrorMnemonico;
        this.isRooted = isRooted;
    }

    public String getAccessCode() {
        return this.accessCode;
    }

    public String getAttestationErrorMnemonico() {
        return this.attestationErrorMnemonico;
    }

    public String getAttestationToken() {
        return this.attestationToken;
    }

    public String getDeviceName() {
        return this.deviceName;
    }

    public String getPassword() {
        return this.password;
    }

    public String getPlataform() {
        return this.plataform;
    }

    public String getPublicKey() {
        return this.publicKey;
    }

    public String getPushId() {
        return this.pushId;
    }

    public Long getReferenceNumber() {
        return this.referenceNumber;
    }

    /**
     * Returns the boxed flag exactly as passed to the constructor, so it is null if the caller
     * passed null.
     */
    public Boolean getRooted() {
        return this.isRooted;
    }

    public void setAccessCode(String accessCode) {
        this.accessCode = accessCode;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setReferenceNumber(Long referenceNumber) {
        this.referenceNumber = referenceNumber;
    }
}
