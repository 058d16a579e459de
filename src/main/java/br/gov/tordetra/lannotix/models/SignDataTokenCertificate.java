/*
 * Serializable Gson model like the PIN-based signing payload, but it carries an access token
 * instead. Its fields map to the keys certificadoId, accessToken, hash and assinatura.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SignDataTokenCertificate implements Serializable {
    @SerializedName("certificadoId")
    public Long certificate;

    @SerializedName("accessToken")
    public String accessToken;

    @SerializedName("hash")
    public String hash;

    @SerializedName("assinatura")
    public String signed;
}
