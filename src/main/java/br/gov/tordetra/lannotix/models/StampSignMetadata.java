/*
 * Serializable Gson model for PIN-based stamp-signing metadata: certificate id, stamp X and Y
 * position, certificate PIN and page number, mapped to Portuguese JSON keys.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StampSignMetadata implements Serializable {
    @SerializedName("certificadoId")
    public Long certificateId;
    @SerializedName("seloPosicaoX")
    public float stampX;
    @SerializedName("seloPosicaoY")
    public float stampY;
    @SerializedName("certificadoPIN")
    public String certificatePin;
    @SerializedName("numeroPagina")
    public int signPage;
}
