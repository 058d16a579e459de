/*
 * Serializable Gson model holding the JSON field agora as one Long.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AgoraDTO implements Serializable {

    @SerializedName("agora")
    private Long agora;

    public AgoraDTO () {}

    public AgoraDTO(Long agora) {
        this.agora = agora;
    }

    /**
     * Unboxing means this throws NullPointerException when agora is unset, for example after the
     * no-arg constructor.
     */
    public Long getAgora() {
        return agora.longValue();
    }

    public void setAgora(Long agora) {
        this.agora = agora;
    }

}
