package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

import br.gov.tordetra.lannotix.models.TermoDigital;

import java.io.Serializable;

public class PreEmissaoDTO implements Serializable {



	@JsonName("certificado")
	public CertificadoMobileDTO certificado;

	@JsonName("termoDigital")
	public TermoDigital termoDigital;

	public PreEmissaoDTO(CertificadoMobileDTO certificado, TermoDigital termoDigital) {
		this.certificado = certificado;
		this.termoDigital = termoDigital;
	}
}
