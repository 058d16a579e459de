/*
 * Serializable Gson payload with a device id, a reference number, nested facial biometrics data
 * and an attestation error mnemonic, each under its own JSON key.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BiometricValidationDataDTO implements Serializable {

    @SerializedName("deviceID")
    private Long deviceID;

    @SerializedName("referenceNumber")
    private Long referenceNumber;

    @SerializedName("facialBiometrics")
    private FacialBiometricsDTO facialBiometrics;

    @SerializedName("attestationErrorMnemonico")
    private String attestationErrorMnemonico;

    /**
     * No no-arg constructor and no setters exist, so outside this class the four values are fixed
     * at construction; each is stored as given, null included.
     */
    public BiometricValidationDataDTO(Long deviceID, Long referenceNumber, FacialBiometricsDTO facialBiometrics, String attestationErrorMnemonico) {
        this.deviceID = deviceID;
        this.referenceNumber = referenceNumber;
        this.facialBiometrics = facialBiometrics;
        this.attestationErrorMnemonico = attestationErrorMnemonico;
    }

    public String getAttestationErrorMnemonico() { return attestationErrorMnemonico; }

    public Long getDeviceID() { return deviceID; }

    public FacialBiometricsDTO getFacialBiometrics() { return facialBiometrics; }

    public Long getReferenceNumber() { return referenceNumber; }
}
