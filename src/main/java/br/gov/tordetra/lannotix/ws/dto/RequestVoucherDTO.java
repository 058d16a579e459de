package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

import java.io.Serializable;

/**
 * Representa um RequestVoucherDTO usado em serviços web
 * 
 *
 */
public class RequestVoucherDTO implements Serializable {

	@JsonName("voucher")
	private String voucher;
	
	public RequestVoucherDTO(String voucher) {
		super();
		this.voucher = voucher;
	}
	
	public String getVoucher() {
		return voucher;
	}
	
}
