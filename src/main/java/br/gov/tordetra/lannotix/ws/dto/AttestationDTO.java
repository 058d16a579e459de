package br.gov.tordetra.lannotix.ws.dto;

import A4.c_2;

import java.io.Serializable;

public class AttestationDTO implements Serializable {

    public AttestationDTO (String attestation) {
        this.attestation = attestation;
    }

    @c_2("atestado")
    public String attestation;

    public String getAttestation() {
        return attestation;
    }

    public void setAttestation(String a) {
        this.attestation = a;
    }
}
