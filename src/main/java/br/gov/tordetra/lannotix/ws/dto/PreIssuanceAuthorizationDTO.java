/*
 * Single-field holder for a JWT under the "jwt" key; the no-arg constructor leaves it null until
 * it is set reflectively.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PreIssuanceAuthorizationDTO implements Serializable {


	@SerializedName("jwt")
	private String jwt;

	public PreIssuanceAuthorizationDTO(String jwt) {
		super();
		this.jwt = jwt;
	}

	public PreIssuanceAuthorizationDTO() {}

	public String getJwt() {
		return jwt;
	}
}
