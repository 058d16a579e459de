/*
 * Serializable Gson holder whose Java field attestation is written and read under the JSON key
 * atestado.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AttestationDTO implements Serializable {

    public AttestationDTO (String attestation) {
        this.attestation = attestation;
    }

    @SerializedName("atestado")
    public String attestation;

    public String getAttestation() {
        return attestation;
    }

    public void setAttestation(String attestation) {
        this.attestation = attestation;
    }
}
