/*
 * Carries several facial images in one payload together with the credential, the biometrics JWT,
 * an attestation token and device metadata. It differs from FacialBiometricsDTO by holding a list
 * under "biometriasFaciais" instead of one string, and by having a setter for every field.
 * MultipleBiometricValidationDataDTO nests it under "facialBiometrics".
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MultipleFacialBiometricsDTO implements Serializable {



	@SerializedName("credencial")
	private String livenessToken;

	@SerializedName("jwtBiometriaFacial")
	private String facialBiometricsJwt;

	/**
	 * The constructor and setter store the caller's list reference, not a copy, so later changes
	 * to that list show up here.
	 */
	@SerializedName("biometriasFaciais")
	private List<String> facialData;

	@SerializedName("atestado")
	public String attestationToken;

	/**
	 * Nested object whose own fields decide the keys inside "metadadosLiveness".
	 */
	@SerializedName("metadadosLiveness")
	public MetadadosLivenessDTO metadadosLiveness;

	public MultipleFacialBiometricsDTO(String livenessToken, String facialBiometricsJwt, List<String> facialData,
			String attestationToken, MetadadosLivenessDTO metadadosLiveness) {
		super();
		this.livenessToken = livenessToken;
		this.facialBiometricsJwt = facialBiometricsJwt;
		this.facialData = facialData;
		this.attestationToken = attestationToken;
		this.metadadosLiveness = metadadosLiveness;
	}

	public String getAttestationToken() {
		return attestationToken;
	}

	public String getFacialBiometricsJwt() {
		return facialBiometricsJwt;
	}

	/**
	 * Returns the stored list itself, so edits through it change this object.
	 */
	public List<String> getFacialData() {
		return facialData;
	}

	public String getLivenessToken() {
		return livenessToken;
	}

	public MetadadosLivenessDTO getMetadadosLiveness() {
		return metadadosLiveness;
	}

	public void setAttestationToken(String attestationToken) {
		this.attestationToken = attestationToken;
	}

	public void setFacialBiometricsJwt(String facialBiometricsJwt) {
		this.facialBiometricsJwt = facialBiometricsJwt;
	}

	public void setFacialData(List<String> facialData) {
		this.facialData = facialData;
	}

	public void setLivenessToken(String livenessToken) {
		this.livenessToken = livenessToken;
	}

	public void setMetadadosLiveness(MetadadosLivenessDTO metadadosLiveness) {
		this.metadadosLiveness = metadadosLiveness;
	}
}
