/*
 * Wraps a single voucher string under the "voucher" key; with no setter, it keeps the
 * constructor's value.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Representa um RequestVoucherDTO usado em serviços web
 * 
 *
 */
public class RequestVoucherDTO implements Serializable {

	@SerializedName("voucher")
	private String voucher;
	
	public RequestVoucherDTO(String voucher) {
		super();
		this.voucher = voucher;
	}
	
	public String getVoucher() {
		return voucher;
	}
	
}
