package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

public class EmailVerificationCodeDTO {

	@JsonName("email")
	public String email;

	@JsonName("codigoVerificacao")
	public String codigoVerificacao;

	@JsonName("hmacCodigoVerificacao")
	public String hmacCodigoVerificacao;

	@JsonName("idSolicitacao")
	public String idSolicitacao;
}
