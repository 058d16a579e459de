/*
 * Carries one facial biometrics capture with its credential, JWT and attestation token. Gson
 * writes the English field names under Portuguese keys, for example livenessToken goes out as
 * "credencial".
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FacialBiometricsDTO implements Serializable {



	/**
	 * The three private fields have no setters, so they keep the constructor's values; only the
	 * public attestationToken can change later.
	 */
	@SerializedName("credencial")
	private String livenessToken;

	@SerializedName("jwtBiometriaFacial")
	private String facialBiometricsJwt;

	@SerializedName("biometriaFacial")
	private String facialData;

	@SerializedName("atestado")
	public String attestationToken;

	public FacialBiometricsDTO(String livenessToken, String facialBiometricsJwt, String facialData, String attestationToken) {
		super();
		this.livenessToken = livenessToken;
		this.facialBiometricsJwt = facialBiometricsJwt;
		this.facialData = facialData;
		this.attestationToken = attestationToken;
	}

	public String getAttestationToken() {
		return attestationToken;
	}

	public String getFacialBiometricsJwt() {
		return facialBiometricsJwt;
	}

	public String getFacialData() {
		return facialData;
	}

	public String getLivenessToken() {
		return livenessToken;
	}
}
