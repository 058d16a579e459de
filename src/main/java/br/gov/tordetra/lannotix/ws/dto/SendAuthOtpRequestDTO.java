package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

import java.io.Serializable;

public class SendAuthOtpRequestDTO implements Serializable{

	@JsonName("cpf")
	private String cpf;

	@JsonName("dataNascimento")
	private String birthDate;

	@JsonName("numeroReferencia")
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
