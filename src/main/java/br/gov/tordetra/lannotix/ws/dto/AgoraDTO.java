package br.gov.tordetra.lannotix.ws.dto;

import A4.c_2;

import java.io.Serializable;

public class AgoraDTO implements Serializable {

    @c_2("agora")
    private Long agora;

    public AgoraDTO() { }

    public AgoraDTO(Long agora) {
        this.agora = agora;
    }

    public Long getAgora() {
        return Long.valueOf(agora.longValue());
    }

    public void setAgora(Long agora) {
        this.agora = agora;
    }
}
