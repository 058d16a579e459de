package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

import java.io.Serializable;

public class PreIssuanceAndRegistrationWithTokenDTO implements Serializable {

	@JsonName("dispositivoCadastro")
	private DispositivoCadastroDTO dispositivoCadastroDTO;

	@JsonName("jwt")
	private String jwt;

	public PreIssuanceAndRegistrationWithTokenDTO(String jwt, DispositivoCadastroDTO dispositivoCadastroDTO) {
		super();
		this.jwt = jwt;
		this.dispositivoCadastroDTO = dispositivoCadastroDTO;
	}

	public DispositivoCadastroDTO getDispositivoCadastroDTO() {
		return dispositivoCadastroDTO;
	}

	public String getJwt() {
		return jwt;
	}
}
