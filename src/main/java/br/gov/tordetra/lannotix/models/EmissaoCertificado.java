package br.gov.tordetra.lannotix.models;

import A4.c_2;

import java.io.Serializable;

public class EmissaoCertificado implements Serializable {
    @c_2("codigoAcesso")
    public String codigoAcesso;
    @c_2("senhaRelacionamento")
    public String senhaRelacionamento;
    @c_2("numeroReferencia")
    public Long numeroReferencia;

    public EmissaoCertificado() {
    }

    public EmissaoCertificado(String codigoAcesso, String senhaRelacionamento, Long numeroReferencia) {
        this.codigoAcesso = codigoAcesso;
        this.senhaRelacionamento = senhaRelacionamento;
        this.numeroReferencia = numeroReferencia;
    }

    public String getCodigoAcesso() {
        return this.codigoAcesso;
    }

    public Long getNumeroReferencia() {
        return this.numeroReferencia;
    }

    public String getSenhaRelacionamento() {
        return this.senhaRelacionamento;
    }

    public void setCodigoAcesso(String codigoAcesso) {
        this.codigoAcesso = codigoAcesso;
    }

    public void setNumeroReferencia(Long numeroReferencia) {
        this.numeroReferencia = numeroReferencia;
    }

    public void setSenhaRelacionamento(String senhaRelacionamento) {
        this.senhaRelacionamento = senhaRelacionamento;
    }
}
