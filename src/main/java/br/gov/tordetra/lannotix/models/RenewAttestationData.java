/*
 * Immutable holder that pairs an attestation token with an attestation error mnemonic. Both are
 * fixed in the constructor and read back through getters, with no setters.
 */
package br.gov.tordetra.lannotix.models;

public class RenewAttestationData {
    private String attestationToken;
    private String attestationErrorMnemonico;

    public RenewAttestationData(String attestationToken, String attestationErrorMnemonico) {
        this.attestationToken = attestationToken;
        this.attestationErrorMnemonico = attestationErrorMnemonico;
    }

    public String getAttestationErrorMnemonico() {
        return attestationErrorMnemonico;
    }

    public String getAttestationToken() {
        return attestationToken;
    }

}
