/*
 * Serializable Gson payload with the six device registration keys of DispositivoCadastroDTO plus a
 * token.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CadastroLegadoDTO implements Serializable {

    @SerializedName(value = "nome")
    public String nome;

    @SerializedName(value = "identificadorPublico")
    public String identificadorPublico;

    @SerializedName(value = "pushId")
    public String pushId;

    @SerializedName(value = "plataforma")
    public String plataforma;

    @SerializedName(value = "atestado")
    public String atestado;

    @SerializedName(value = "privilegiado")
    public Boolean privilegiado;

    @SerializedName(value = "token")
    public String token;

    /**
     * Takes seven values in the order of the field declarations, each stored as given; six of them
     * are String, so misordered arguments still compile.
     */
    public CadastroLegadoDTO(String nome, String identificadorPublico, String pushId, String plataforma, String atestado, Boolean privilegiado, String token) {
        this.nome = nome;
        this.identificadorPublico = identificadorPublico;
        this.pushId = pushId;
        this.plataforma = plataforma;
        this.atestado = atestado;
        this.privilegiado = privilegiado;
        this.token = token;
    }
}
