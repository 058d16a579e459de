package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

import java.io.Serializable;

public class RequestVoucherInfoDTO implements Serializable {

	@JsonName("possui-pedido")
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
