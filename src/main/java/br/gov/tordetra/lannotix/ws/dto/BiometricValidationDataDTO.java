package br.gov.tordetra.lannotix.ws.dto;

import A4.c_2;

import java.io.Serializable;

public class BiometricValidationDataDTO implements Serializable {

    @c_2("deviceID")
    private Long deviceID;

    @c_2("referenceNumber")
    private Long referenceNumber;

    @c_2("facialBiometrics")
    private FacialBiometricsDTO facialBiometrics;

    @c_2("attestationErrorMnemonico")
    private String attestationErrorMnemonico;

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
