package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

public class ValidateOtpResponseDTO {

	@JsonName("jwt")
	private String token;

	public ValidateOtpResponseDTO(String token) {
		super();
		this.token = token;
	}

	public String getToken() {
		return token;
	}



}
