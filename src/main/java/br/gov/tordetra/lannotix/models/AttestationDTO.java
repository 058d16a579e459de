/*
 * Serializable Gson model that carries one attestation string.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AttestationDTO implements Serializable {
    /**
     * The Java name differs from the JSON key; Gson reads and writes it under atestado.
     */
    @SerializedName("atestado")
    public String attestation;

    public AttestationDTO(String attestation) {
        this.attestation = attestation;
    }

    public String getAttestation() {
        return attestation;
    }

    public void setAttestation(String attestation) {
        this.attestation = attestation;
    }

}
