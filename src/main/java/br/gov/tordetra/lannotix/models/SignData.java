/*
 * Gson model for a PIN-based signing payload: certificate id, PIN, hash and signature, mapped to
 * Portuguese JSON keys.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

public class SignData {
    @SerializedName("certificadoId")
    public Long certificate;

    @SerializedName("certificadoPIN")
    public String pin;

    @SerializedName("hash")
    public String hash;

    @SerializedName("assinatura")
    public String signed;
}
