/*
 * Extends the issuance body with a token under "credencialInstalacao"; Gson includes the inherited
 * fields, so the JSON has four keys.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IssuanceWithTokenDTO extends IssuanceDTO implements Serializable {



	@SerializedName("credencialInstalacao")
	private String issuanceToken;

	public IssuanceWithTokenDTO(Long referenceNumber, String name, String pin, String issuanceToken) {
		super(referenceNumber, name, pin);
		this.issuanceToken = issuanceToken;
	}

	/**
	 * Named getToken although the field is issuanceToken.
	 */
	public String getToken() {
		return issuanceToken;
	}

}
