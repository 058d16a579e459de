/*
 * Pairs a device DTO with the date it was linked, so Gson nests the device object under
 * "dispositivo" and writes the date under "dataVinculacao".
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DispositivoMobileDTO implements Serializable {


	@SerializedName("dispositivo")
	public DispositivoDTO dispositivo;

	/**
	 * Kept as the raw string from the JSON; nothing here parses or checks its format.
	 */
	@SerializedName("dataVinculacao")
	public String dataVinculacao;

	public DispositivoMobileDTO(DispositivoDTO dispositivo, String dataVinculacao) {
		super();
		this.dispositivo = dispositivo;
		this.dataVinculacao = dataVinculacao;
	}

	public DispositivoMobileDTO() {}

	public String getDataVinculacao() {
		return dataVinculacao;
	}

	public DispositivoDTO getDispositivo() {
		return dispositivo;
	}

	public void setDataVinculacao(String dataVinculacao) {
		this.dataVinculacao = dataVinculacao;
	}

	public void setDispositivo(DispositivoDTO dispositivo) {
		this.dispositivo = dispositivo;
	}
}
