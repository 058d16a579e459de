/*
 * Serializable Gson model holding the JSON field atestadoAte as one Long.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AtestadoAteDTO implements Serializable {

    @SerializedName("atestadoAte")
    private Long atestadoAte;

    public AtestadoAteDTO () {}

    public AtestadoAteDTO(Long atestadoAte) {
        this.atestadoAte = atestadoAte;
    }

    /**
     * Calls longValue() on the boxed field, so it throws NullPointerException when atestadoAte was
     * never set, as after the no-arg constructor.
     */
    public Long getAtestadoAte() {
        return atestadoAte.longValue();
    }

    public void setAtestadoAte(Long atestadoAte) {
        this.atestadoAte = atestadoAte;
    }

}
