package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

import java.io.Serializable;

public class SessoesAssinaturaDTO implements Serializable {


	@JsonName("idAutorizacao")
	private Long idAutorizacao;

	@JsonName("nomeDispositivo")
	private String nomeDispositivo;

	@JsonName("nomeAplicacao")
	private String nomeAplicacao;

	@JsonName("dataAutorizacao")
	private String dataAutorizacao;

	@JsonName("dataExpiracao")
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
