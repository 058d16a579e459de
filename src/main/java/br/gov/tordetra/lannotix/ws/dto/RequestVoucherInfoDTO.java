/*
 * Holds one flag for the JSON key "possui-pedido"; the hyphen rules that key out as a Java name,
 * so @SerializedName maps it.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RequestVoucherInfoDTO implements Serializable {

	/**
	 * A primitive boolean, so a missing key leaves it false rather than null.
	 */
	@SerializedName("possui-pedido")
	private boolean voucherWithRequest;
	
	public RequestVoucherInfoDTO(boolean voucherWithRequest) {
		super();
		this.voucherWithRequest = voucherWithRequest;
	}

	public RequestVoucherInfoDTO() {
	}

	public boolean isVoucherWithRequest() {
		return voucherWithRequest;
	}
	
}
