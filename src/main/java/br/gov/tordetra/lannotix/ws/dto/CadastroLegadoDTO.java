package br.gov.tordetra.lannotix.ws.dto;

import A4.c_2;

import java.io.Serializable;

public class CadastroLegadoDTO implements Serializable {

    @c_2(value = "nome")
    public String nome;

    @c_2(value = "identificadorPublico")
    public String identificadorPublico;

    @c_2(value = "pushId")
    public String pushId;

    @c_2(value = "plataforma")
    public String plataforma;

    @c_2(value = "atestado")
    public String atestado;

    @c_2(value = "privilegiado")
    public Boolean privilegiado;

    @c_2(value = "token")
    public String token;

    public CadastroLegadoDTO(String nome, String identificadorPublico, String pushId, String plataforma, String atestado, Boolean privilegiado, String token) {
        this.nome = nome;
        this.identificadorPublico = identificadorPublico;
        this.pushId = pushId;
        this.plataforma = plataforma;
        this.atestado = atestado;
        this.privilegiado = privilegiado;
        this.token = token;
    }
}
