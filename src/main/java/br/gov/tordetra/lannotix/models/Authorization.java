/*
 * Gson model holding an id and the Computer read from the "maquina" key.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

public class Authorization {

    @SerializedName("maquina")
    public Computer computer;

    @SerializedName("id")
    public Integer id;

}
