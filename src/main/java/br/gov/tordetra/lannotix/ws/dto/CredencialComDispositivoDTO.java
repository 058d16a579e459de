/*
 * Serializable Gson payload pairing a registration token, under the JSON key credencial, with
 * device data, under dispositivo.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CredencialComDispositivoDTO implements Serializable {

    @SerializedName(value = "credencial")
    public String registrationToken;

    @SerializedName(value = "dispositivo")
    public DispositivoCadastroDTO deviceData;

    public CredencialComDispositivoDTO(String registrationToken, DispositivoCadastroDTO deviceData) {
        this.deviceData = deviceData;
        this.registrationToken = registrationToken;
    }
}
