/*
 * Serializable Gson model with the same certificate id, stamp position and page number as the PIN
 * variant. It carries an access token under the accessToken key in place of certificadoPIN.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StampSignWithTokenMetadata implements Serializable {
    @SerializedName("certificadoId")
    public Long certificateId;
    @SerializedName("seloPosicaoX")
    public float stampX;
    @SerializedName("seloPosicaoY")
    public float stampY;
    @SerializedName("accessToken")
    public String accessToken;
    @SerializedName("numeroPagina")
    public int signPage;
}
