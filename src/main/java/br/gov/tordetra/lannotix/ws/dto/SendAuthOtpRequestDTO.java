/*
 * Request body with CPF, birth date and reference number under "cpf", "dataNascimento" and
 * "numeroReferencia".
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SendAuthOtpRequestDTO implements Serializable{

	@SerializedName("cpf")
	private String cpf;

	/**
	 * Taken as a ready-made string; unlike PersonalDataDTO there is no Date constructor, so
	 * callers must format the date themselves.
	 */
	@SerializedName("dataNascimento")
	private String birthDate;

	@SerializedName("numeroReferencia")
	private Long referenceNumber;

	public SendAuthOtpRequestDTO(String cpf, String birthDate, Long referenceNumber) {
		super();
		this.cpf = cpf;
		this.birthDate = birthDate;
		this.referenceNumber = referenceNumber;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public String getCpf() {
		return cpf;
	}

	public Long getReferenceNumber() {
		return referenceNumber;
	}



	}
