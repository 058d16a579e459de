/*
 * Issuance body with name, reference number and PIN, sent under the keys "nome",
 * "numeroReferencia" and "pin".
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IssuanceDTO implements Serializable {


	@SerializedName("nome")
	private String name;

	@SerializedName("numeroReferencia")
	private Long referenceNumber;

	@SerializedName("pin")
	private String pin;

	/**
	 * Arguments come in a different order from the fields: reference number first, then name, then
	 * PIN.
	 */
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
