/*
 * Holds a certificate pre-issuance request: the same access code, relationship password and
 * reference number as EmissaoCertificado, plus an attestation string. JSON names come from the
 * annotations, so the attestation field is serialized under the name atestado, and renaming the
 * Java field leaves the JSON key unchanged. The fields are public and also have getters and
 * setters, so both routes read and change the same values.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PreEmissaoCertificado implements Serializable {
    @SerializedName("atestado")
    public String attestation;
    @SerializedName("codigoAcesso")
    public String codigoAcesso;
    @SerializedName("senhaRelacionamento")
    public String senhaRelacionamento;
    @SerializedName("numeroReferencia")
    public Long numeroReferencia;

    /**
     * Leaves all four fields null until they are assigned or set.
     */
    public PreEmissaoCertificado() {
    }

    public PreEmissaoCertificado(String codigoAcesso, String senhaRelacionamento, Long numeroReferencia, String attestation) {
        this.codigoAcesso = codigoAcesso;
        this.senhaRelacionamento = senhaRelacionamento;
        this.numeroReferencia = numeroReferencia;
        this.attestation = attestation;
    }

    public String getAttestation() {
        return this.attestation;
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

    public void setAttestation(String attestation) {
        this.attestation = attestation;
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
