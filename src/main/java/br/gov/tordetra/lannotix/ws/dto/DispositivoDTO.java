package br.gov.tordetra.lannotix.ws.dto;

import A4.c_2;

import java.io.Serializable;

public class DispositivoDTO implements Serializable {
    @c_2("id")
    public Long idDisp;

    @c_2("nome")
    public String nome;

    @c_2("atestadoAte")
    public Long atestadoAte;

    public DispositivoDTO() {}

    public DispositivoDTO(Long idDisp, String nome, Long atestadoAte) {
        this.idDisp = idDisp;
        this.nome = nome;
        this.atestadoAte = atestadoAte;
    }

    public Long getId() {return idDisp;}

    public String getNome() {return nome;}

    public void setId(Long idDisp) {this.idDisp = idDisp;}

    public void setNome(String nome) {this.nome = nome;}
}
