/*
 * Serializable Gson model with three strings, pin, challenge and installation, stored under the
 * JSON keys pin, desafio and instalacao.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TokenCertificadoJSON implements Serializable {
    @SerializedName("pin")
    public String pin;

    @SerializedName("desafio")
    public String challenge;

    @SerializedName("instalacao")
    public String installation;
}
