/*
 * Pre-issuance result pairing a mobile certificate DTO with the digital term model, both public
 * and serialized under "certificado" and "termoDigital".
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import br.gov.tordetra.lannotix.models.TermoDigital;

import java.io.Serializable;

public class PreEmissaoDTO implements Serializable {



	@SerializedName("certificado")
	public CertificadoMobileDTO certificado;

	@SerializedName("termoDigital")
	public TermoDigital termoDigital;

	public PreEmissaoDTO(CertificadoMobileDTO certificado, TermoDigital termoDigital) {
		this.certificado = certificado;
		this.termoDigital = termoDigital;
	}
}
