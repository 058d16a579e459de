/*
 * Describes one authorization with its id, device name, application name, and authorization and
 * expiry dates. It has only getters and the default constructor, so its fields are filled
 * reflectively, as Gson does when parsing.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SessoesAssinaturaDTO implements Serializable {


	@SerializedName("idAutorizacao")
	private Long idAutorizacao;

	@SerializedName("nomeDispositivo")
	private String nomeDispositivo;

	@SerializedName("nomeAplicacao")
	private String nomeAplicacao;

	/**
	 * Both dates stay as strings; nothing here parses them.
	 */
	@SerializedName("dataAutorizacao")
	private String dataAutorizacao;

	@SerializedName("dataExpiracao")
	private String dataExpiracao;

	public String getDataAutorizacao() {
		return dataAutorizacao;
	}

	public String getDataExpiracao() {
		return dataExpiracao;
	}

	public Long getIdAutorizacao() {
		return idAutorizacao;
	}

	public String getNomeAplicacao() {
		return nomeAplicacao;
	}

	public String getNomeDispositivo() {
		return nomeDispositivo;
	}
}
