package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

import java.io.Serializable;

public class PeriodDTO implements Serializable {


	@JsonName("codigo")
	private String codigo;

	@JsonName("label")
	private String label;

	public String getCodigo() {
		return codigo;
	}

	public String getLabel() {
		return label;
	}
}
