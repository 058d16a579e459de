/*
 * Serializable Gson holder for one Long value under the JSON key agora.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AgoraDTO implements Serializable {

    @SerializedName("agora")
    private Long agora;

    public AgoraDTO() { }

    public AgoraDTO(Long agora) {
        this.agora = agora;
    }

    /**
     * Unboxes and reboxes, so agora must be set, or this throws NullPointerException.
     */
    public Long getAgora() {
        return Long.valueOf(agora.longValue());
    }

    public void setAgora(Long agora) {
        this.agora = agora;
    }
}
