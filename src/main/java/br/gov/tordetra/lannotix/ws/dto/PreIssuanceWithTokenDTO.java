package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

import java.io.Serializable;

public class PreIssuanceWithTokenDTO implements Serializable {



	@JsonName("credencialInstalacao")
	private String preissuanceToken;

	@JsonName("numeroReferencia")
	private Long referenceNumber;

	public PreIssuanceWithTokenDTO(String preissuanceToken, Long referenceNumber) {
		super();
		this.preissuanceToken = preissuanceToken;
		this.referenceNumber = referenceNumber;
	}

	public PreIssuanceWithTokenDTO() {}

	public Long getReferenceNumber() {
		return referenceNumber;
	}

	public String getToken() {
		return preissuanceToken;
	}
}
