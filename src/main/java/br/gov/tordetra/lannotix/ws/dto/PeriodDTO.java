/*
 * Read-only code and label pair; with no constructor or setters, its private fields are filled
 * only reflectively, as Gson does when parsing.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PeriodDTO implements Serializable {


	@SerializedName("codigo")
	private String codigo;

	@SerializedName("label")
	private String label;

	public String getCodigo() {
		return codigo;
	}

	public String getLabel() {
		return label;
	}
}
