/*
 * Holds a token under the "jwt" key; the Java field name token differs from that key.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SendAuthOtpResponseDTO implements Serializable{

	@SerializedName("jwt")
	private String token;

	public SendAuthOtpResponseDTO(String token) {
		super();
		this.token = token;
	}

	public String getToken() {
		return token;
	}



}
