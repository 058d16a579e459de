package br.gov.tordetra.lannotix.models;

import A4.c_2;

import android.os.Build;

import java.io.Serializable;

import strings.StringLookup;

public class DeviceRegistrationWithCredentialData implements Serializable {
    @c_2("accessCode")
    private String accessCode;
    @c_2("password")
    private String password;
    @c_2("referenceNumber")
    private Long referenceNumber;
    @c_2("deviceName")
    private String deviceName = Build.MODEL + StringLookup.get("", "") + Build.BRAND;
    @c_2("publicKey")
    private String publicKey;
    @c_2("pushId")
    private String pushId;
    @c_2("plataform")
    private String plataform;
    @c_2("attestationToken")
    private String attestationToken;
    @c_2("attestationErrorMnemonico")
    private String attestationErrorMnemonico;
    @c_2("isRooted")
    private Boolean isRooted;

    public DeviceRegistrationWithCredentialData(String publicKey, String pushId, String attestationToken, String attestationErrorMnemonico, Boolean isRooted) {
        this.publicKey = publicKey;
        this.pushId = pushId;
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
