package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

import java.io.Serializable;

public class FacialBiometricsDTO implements Serializable {



	@JsonName("credencial")
	private String livenessToken;

	@JsonName("jwtBiometriaFacial")
	private String facialBiometricsJwt;

	@JsonName("biometriaFacial")
	private String facialData;

	@JsonName("atestado")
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
