/*
 * Combines a pre-issuance JWT with device registration data, sending the device part under
 * "dispositivoCadastro" and the token under "jwt".
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PreIssuanceAndRegistrationWithTokenDTO implements Serializable {

	@SerializedName("dispositivoCadastro")
	private DispositivoCadastroDTO dispositivoCadastroDTO;

	@SerializedName("jwt")
	private String jwt;

	/**
	 * The JWT comes first in the parameters although it is declared second.
	 */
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
