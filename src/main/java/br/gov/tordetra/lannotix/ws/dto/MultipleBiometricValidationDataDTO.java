/*
 * Wraps a multi-image facial biometrics payload with device and reference numbers. Unlike most
 * DTOs here, its JSON keys are English and equal the field names, and every field has both a
 * getter and a setter.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MultipleBiometricValidationDataDTO implements Serializable {

	@SerializedName("facialBiometrics")
	private MultipleFacialBiometricsDTO facialBiometrics;

	/**
	 * Boxed Long, so it may be null; unboxing a null into a long throws NullPointerException.
	 */
	@SerializedName("deviceID")
	private Long deviceID;

	/**
	 * Also a boxed Long, with the same null caveat as deviceID.
	 */
	@SerializedName("referenceNumber")
	private Long referenceNumber;

	@SerializedName("attestationErrorMnemonico")
	private String attestationErrorMnemonico;

	/**
	 * Parameter order differs from field order: device ID, reference number, biometrics, then the
	 * attestation error code.
	 */
	public MultipleBiometricValidationDataDTO(Long deviceID, Long referenceNumber,
			MultipleFacialBiometricsDTO facialBiometrics, String attestationErrorMnemonico) {
		super();
		this.deviceID = deviceID;
		this.referenceNumber = referenceNumber;
		this.facialBiometrics = facialBiometrics;
		this.attestationErrorMnemonico = attestationErrorMnemonico;
	}

	public String getAttestationErrorMnemonico() {
		return attestationErrorMnemonico;
	}

	public Long getDeviceID() {
		return deviceID;
	}

	public MultipleFacialBiometricsDTO getFacialBiometrics() {
		return facialBiometrics;
	}

	public Long getReferenceNumber() {
		return referenceNumber;
	}

	public void setAttestationErrorMnemonico(String attestationErrorMnemonico) {
		this.attestationErrorMnemonico = attestationErrorMnemonico;
	}

	public void setDeviceID(Long deviceID) {
		this.deviceID = deviceID;
	}

	public void setFacialBiometrics(MultipleFacialBiometricsDTO facialBiometrics) {
		this.facialBiometrics = facialBiometrics;
	}

	public void setReferenceNumber(Long referenceNumber) {
		this.referenceNumber = referenceNumber;
	}



}
