package br.gov.tordetra.lannotix.ws.dto;

import json.JsonName;

import java.io.Serializable;

public class ResgistrationWithTokenResponseDTO implements Serializable {



	@JsonName("cadastroDispositivo")
	private DispositivoMobileDTO mobileDevice;

	public ResgistrationWithTokenResponseDTO(DispositivoMobileDTO mobileDevice) {
		super();
		this.mobileDevice = mobileDevice;
	}

	public DispositivoMobileDTO getMobileDevice() {
		return mobileDevice;
	}
}
