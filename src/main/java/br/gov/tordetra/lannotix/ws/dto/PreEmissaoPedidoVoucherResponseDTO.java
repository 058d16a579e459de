/*
 * Adds a reference number and JWT to the pre-issuance pair; without @SerializedName, Gson names
 * these keys after the fields.
 */
package br.gov.tordetra.lannotix.ws.dto;

import br.gov.tordetra.lannotix.models.TermoDigital;

public class PreEmissaoPedidoVoucherResponseDTO extends PreEmissaoDTO {

	/**
	 * A String here, unlike the Long reference numbers in the other DTOs.
	 */
	public String numeroReferencia;

	public String jwt;

	public PreEmissaoPedidoVoucherResponseDTO(CertificadoMobileDTO certificado, TermoDigital termoDigital,
			String numeroReferencia,
			String jwt) {
		super(certificado, termoDigital);
		this.numeroReferencia = numeroReferencia;
		this.jwt = jwt;
	}
}
