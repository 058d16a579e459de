/*
 * Holds the access code, relationship password and reference number for a certificate issuance
 * request, with JSON names from the annotations. The fields are public and also have getters and
 * setters, so both routes read and change the same values.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EmissaoCertificado implements Serializable {
    @SerializedName("codigoAcesso")
    public String codigoAcesso;
    @SerializedName("senhaRelacionamento")
    public String senhaRelacionamento;
    @SerializedName("numeroReferencia")
    public Long numeroReferencia;

    /**
     * Leaves all three fields null until they are assigned or set.
     */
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
