/*
 * Sends a one-time code with a credential and reference number; the token field goes out under
 * "credencial", as in the biometrics DTOs, not under "jwt".
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ValidateOtpRequestDTO implements Serializable {

	@SerializedName("credencial")
	private String token;

	@SerializedName("otp")
	private String otp;

	@SerializedName("numeroReferencia")
	private Long referenceNumber;

	/**
	 * Order is token, OTP, reference number; the two Strings can be swapped without a compile
	 * error.
	 */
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
