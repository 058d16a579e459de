/*
 * Holds a CPF and birth date as strings for Gson; the Date constructor turns a date into text with
 * a SimpleDateFormat pattern taken from StringLookup.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;

import util.StringLookup;

public class PersonalDataDTO {

	@SerializedName("cpf")
	private String cpf;

	@SerializedName("dataNascimento")
	private String birthDate;

	public PersonalDataDTO(String cpf, String birthDate) {
		super();
		this.cpf = cpf;
		this.birthDate = birthDate;
	}

	public PersonalDataDTO() {}

	public String getBirthDate() {
		return birthDate;
	}

	public String getCpf() {
		return cpf;
	}

	/**
	 * A new SimpleDateFormat is built on each call, so no formatter instance is shared between
	 * threads.
	 */
	public PersonalDataDTO(String cpf, Date birthDate) {
		this.birthDate = new SimpleDateFormat(StringLookup.lookup("", "")).format(birthDate);
		this.cpf = cpf;
	}
}
