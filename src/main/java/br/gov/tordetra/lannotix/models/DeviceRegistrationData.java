package br.gov.tordetra.lannotix.models;

import json.JsonField;

import android.os.Build;

import java.io.Serializable;

import util.StringLookup;

public class DeviceRegistrationData implements Serializable {

    @JsonField("registrationToken")
    private String registrationToken;

    @JsonField("deviceName")
    private String deviceName = Build.MODEL + StringLookup.lookup( "", "") + Build.BRAND;

    @JsonField("publicKey")
    private String publicKey;

    @JsonField("pushId")
    private String pushId;

    @JsonField("plataform")
    private String plataform = StringLookup.lookup( "", "");

    @JsonField("attestationToken")
    private String attestationToken;

    @JsonField("attestationErrorMnemonico")
    private String attestationErrorMnemonico;

    @JsonField("isRooted")
    private Boolean isRooted;

    @JsonField("referenceNumber")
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
