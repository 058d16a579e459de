package br.gov.tordetra.lannotix.ws.dto;

import A4.c_2;

import java.io.Serializable;

public class CredencialComDispositivoDTO implements Serializable {

    @c_2(value = "credencial")
    public String registrationToken;

    @c_2(value = "dispositivo")
    public DispositivoCadastroDTO deviceData;

    public CredencialComDispositivoDTO(String registrationToken, DispositivoCadastroDTO deviceData) {
        this.deviceData = deviceData;
        this.registrationToken = registrationToken;
    }
}
