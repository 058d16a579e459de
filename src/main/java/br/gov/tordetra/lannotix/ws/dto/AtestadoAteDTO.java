/*
 * Serializable Gson holder for one Long value stored under the JSON key atestadoAte.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AtestadoAteDTO implements Serializable {

    @SerializedName("atestadoAte")
    private Long atestadoAte;

    public AtestadoAteDTO() { }

    public AtestadoAteDTO(Long atestadoAte) {
        this.atestadoAte = atestadoAte;
    }

    /**
     * Unboxes the stored value, so atestadoAte must be non-null, or NullPointerException is
     * thrown.
     */
    public Long getAtestadoAte() {
        return Long.valueOf(atestadoAte.longValue());
    }

    public void setAtestadoAte(Long atestadoAte) {
        this.atestadoAte = atestadoAte;
    }
}
