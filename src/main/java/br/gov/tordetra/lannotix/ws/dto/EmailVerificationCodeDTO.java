/*
 * Public-field holder mapped by Gson to four JSON keys; it has no constructor and no checks, so
 * every field starts null.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

public class EmailVerificationCodeDTO {

	@SerializedName("email")
	public String email;

	@SerializedName("codigoVerificacao")
	public String codigoVerificacao;

	@SerializedName("hmacCodigoVerificacao")
	public String hmacCodigoVerificacao;

	@SerializedName("idSolicitacao")
	public String idSolicitacao;
}
