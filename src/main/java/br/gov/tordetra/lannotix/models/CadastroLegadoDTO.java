/*
 * Serializable Gson model of a device record with name, public identifier, push ID, platform,
 * attestation, privileged flag and token. Every field is public and set only through the single
 * constructor, in the same order as the parameters.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CadastroLegadoDTO implements Serializable {

    @SerializedName("nome")
    public String nome;

    @SerializedName("identificadorPublico")
    public String identificadorPublico;

    @SerializedName("pushId")
    public String pushId;

    @SerializedName("plataforma")
    public String plataforma;

    @SerializedName("atestado")
    public String atestado;

    @SerializedName("privilegiado")
    public Boolean privilegiado;

    @SerializedName("token")
    public String token;

    /**
     * Six of the seven parameters are Strings, so swapping two of them still compiles and sends
     * values under the wrong JSON keys. A null privilegiado is allowed because it is a boxed
     * Boolean.
     */
    public CadastroLegadoDTO(String nome,
                             String identificadorPublico,
                             String pushId,
                             String plataforma,
                             String atestado,
                             Boolean privilegiado,
                             String token) {

        this.nome = nome;
        this.identificadorPublico = identificadorPublico;
        this.pushId = pushId;
        this.plataforma = plataforma;
        this.atestado = atestado;
        this.privilegiado = privilegiado;
        this.token = token;

    }

}
