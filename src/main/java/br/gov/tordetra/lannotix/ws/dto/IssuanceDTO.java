package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

import java.io.Serializable;

public class IssuanceDTO implements Serializable {


	@JsonName("nome")
	private String name;

	@JsonName("numeroReferencia")
	private Long referenceNumber;

	@JsonName("pin")
	private String pin;

	public IssuanceDTO(Long referenceNumber, String name, String pin) {
		super();
		this.referenceNumber = referenceNumber;
		this.name = name;
		this.pin = pin;
	}

	public IssuanceDTO() {}

	public String getName() {
		return name;
	}

	public String getPin() {
		return pin;
	}

	public Long getReferenceNumber() {
		return referenceNumber;
	}
}
