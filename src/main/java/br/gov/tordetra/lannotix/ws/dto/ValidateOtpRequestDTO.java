package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

import java.io.Serializable;

public class ValidateOtpRequestDTO implements Serializable {

	@JsonName("credencial")
	private String token;

	@JsonName("otp")
	private String otp;

	@JsonName("numeroReferencia")
	private Long referenceNumber;

	public ValidateOtpRequestDTO(String token, String otp, Long referenceNumber) {
		super();
		this.token = token;
		this.otp = otp;
		this.referenceNumber = referenceNumber;
	}

	public String getOtp() {
		return otp;
	}

	public Long getReferenceNumber() {
		return referenceNumber;
	}

	public String getToken() {
		return token;
	}

}
