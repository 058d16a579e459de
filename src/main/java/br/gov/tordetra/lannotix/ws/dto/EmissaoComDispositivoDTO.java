/*
 * Bundles a certificate issuance model with device registration data into one Gson payload under
 * the "emissao" and "dispositivo" keys.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import br.gov.tordetra.lannotix.models.EmissaoCertificado;

import java.io.Serializable;

public class EmissaoComDispositivoDTO implements Serializable {

	/**
	 * Holds the model class itself, so the JSON shape of this part follows EmissaoCertificado's
	 * own fields and annotations.
	 */
	@SerializedName("emissao")
	public EmissaoCertificado emissao;

	@SerializedName("dispositivo")
	public DispositivoCadastroDTO dispositivo;

	public EmissaoComDispositivoDTO(EmissaoCertificado emissao, DispositivoCadastroDTO dispositivo) {
		super();
		this.emissao = emissao;
		this.dispositivo = dispositivo;
	}

	public DispositivoCadastroDTO getDispositivo() {
		return dispositivo;
	}

	public EmissaoCertificado getEmissao() {
		return emissao;
	}

	public void setDispositivo(DispositivoCadastroDTO dispositivo) {
		this.dispositivo = dispositivo;
	}

	public void setEmissao(EmissaoCertificado emissao) {
		this.emissao = emissao;
	}
}
