package br.gov.tordetra.lannotix.ws.dto;

import A4.c_2;

import java.io.Serializable;

public class AtestadoAteDTO implements Serializable {

    @c_2("atestadoAte")
    private Long atestadoAte;

    public AtestadoAteDTO() { }

    public AtestadoAteDTO(Long atestadoAte) {
        this.atestadoAte = atestadoAte;
    }

    public Long getAtestadoAte() {
        return Long.valueOf(atestadoAte.longValue());
    }

    public void setAtestadoAte(Long atestadoAte) {
        this.atestadoAte = atestadoAte;
    }
}
