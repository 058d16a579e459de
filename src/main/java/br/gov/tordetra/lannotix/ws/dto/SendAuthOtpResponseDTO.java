package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

import java.io.Serializable;

public class SendAuthOtpResponseDTO implements Serializable{

	@JsonName("jwt")
	private String token;

	public SendAuthOtpResponseDTO(String token) {
		super();
		this.token = token;
	}

	public String getToken() {
		return token;
	}



}
