package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

import java.io.Serializable;

public class PreIssuanceAuthorizationDTO implements Serializable {


	@JsonName("jwt")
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
