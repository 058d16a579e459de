/*
 * Same shape as SendAuthOtpResponseDTO: one token under the "jwt" key, with no setter.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

public class ValidateOtpResponseDTO {

	@SerializedName("jwt")
	private String token;

	public ValidateOtpResponseDTO(String token) {
		super();
		this.token = token;
	}

	public String getToken() {
		return token;
	}



}
