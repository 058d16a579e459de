/*
 * Pairs a token with a reference number, using the same "credencialInstalacao" and
 * "numeroReferencia" keys as IssuanceWithTokenDTO.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PreIssuanceWithTokenDTO implements Serializable {



	@SerializedName("credencialInstalacao")
	private String preissuanceToken;

	@SerializedName("numeroReferencia")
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

	/**
	 * Named getToken like IssuanceWithTokenDTO, though the field is preissuanceToken.
	 */
	public String getToken() {
		return preissuanceToken;
	}
}
