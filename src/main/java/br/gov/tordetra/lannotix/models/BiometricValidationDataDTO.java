/*
 * Serializable Gson payload pairing a device ID and a reference number with facial biometrics
 * data. All three fields are set once in the constructor and only getters are exposed, so the
 * fields are not reassigned after construction, though the biometrics object itself may still
 * change.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;
import br.gov.tordetra.lannotix.ws.dto.FacialBiometricsDTO;

import java.io.Serializable;

public class BiometricValidationDataDTO implements Serializable {

    @SerializedName("deviceID")
    private Long deviceID;

    @SerializedName("referenceNumber")
    private Long referenceNumber;

    @SerializedName("facialBiometrics")
    private FacialBiometricsDTO facialBiometrics;

    public BiometricValidationDataDTO(Long deviceID, Long referenceNumber, FacialBiometricsDTO facialBiometrics) {
        this.deviceID = deviceID;
        this.referenceNumber = referenceNumber;
        this.facialBiometrics = facialBiometrics;
    }

    public Long getDeviceID() {
        return deviceID;
    }

    public Long getReferenceNumber() {
        return referenceNumber;
    }

    public FacialBiometricsDTO getFacialBiometrics() {
        return facialBiometrics;
    }

}
