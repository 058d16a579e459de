/*
 * Response wrapping one device-with-link-date object under the "cadastroDispositivo" key; the
 * nested object has its own "dispositivo" and "dataVinculacao" keys.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResgistrationWithTokenResponseDTO implements Serializable {



	@SerializedName("cadastroDispositivo")
	private DispositivoMobileDTO mobileDevice;

	public ResgistrationWithTokenResponseDTO(DispositivoMobileDTO mobileDevice) {
		super();
		this.mobileDevice = mobileDevice;
	}

	public DispositivoMobileDTO getMobileDevice() {
		return mobileDevice;
	}
}
