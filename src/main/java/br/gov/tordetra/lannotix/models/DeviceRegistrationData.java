/*
 * Serializable request body for registering a device, sent by Gson under the JSON names shown. The
 * constructor sets the public key, push id, attestation results and rooted flag. deviceName and
 * plataform are filled from Build and StringLookup when the object is constructed.
 * registrationToken and referenceNumber start null and can only be set afterwards through their
 * setters.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import android.os.Build;

import java.io.Serializable;

import util.StringLookup;

public class DeviceRegistrationData implements Serializable {

    @SerializedName("registrationToken")
    private String registrationToken;

    @SerializedName("deviceName")
    private String deviceName = Build.MODEL + StringLookup.lookup( "", "") + Build.BRAND;

    @SerializedName("publicKey")
    private String publicKey;

    @SerializedName("pushId")
    private String pushId;

    @SerializedName("plataform")
    private String plataform = StringLookup.lookup( "", "");

    @SerializedName("attestationToken")
    private String attestationToken;

    /**
     * Travels alongside attestationToken. The constructor stores whichever values it receives, so
     * either one may be null.
     */
    @SerializedName("attestationErrorMnemonico")
    private String attestationErrorMnemonico;

    @SerializedName("isRooted")
    private Boolean isRooted;

    /**
     * Boxed and unset by the constructor, so it stays null unless setReferenceNumber is called.
     */
    @SerializedName("referenceNumber")
    private Long referenceNumber;

    public DeviceRegistrationData(String publicKey, String pushId, String attestationToken, String attestationErrorMnemonico, Boolean isRooted) {
        this.publicKey = publicKey;
        this.pushId = pushId;
        this.attestationToken = attestationToken;
        this.attestationErrorMnemonico = attestationErrorMnemonico;
        this.isRooted = isRooted;
    }

    public String getAttestationErrorMnemonico() {
        return attestationErrorMnemonico;
    }

    public String getAttestationToken() {
        return attestationToken;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getPlataform() {
        return plataform;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public String getPushId() {
        return pushId;
    }

    public Long getReferenceNumber() {
        return referenceNumber;
    }

    public String getRegistrationToken() {
        return registrationToken;
    }

    public Boolean getRooted() {
        return isRooted;
    }

    public void setReferenceNumber(Long referenceNumber) {
        this.referenceNumber = referenceNumber;
    }

    public void setRegistrationToken(String registrationToken) {
        this.registrationToken = registrationToken;
    }

}
