/*
 * Serializable Gson model of a device, with its id, name and atestadoAte value.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DispositivoDTO implements Serializable {
    /**
     * Java field idDisp holds the JSON key id and is reached through getId and setId.
     */
    @SerializedName("id")
    public Long idDisp;

    @SerializedName("nome")
    public String nome;

    /**
     * Public field with no accessor, and a Long that stays null when the JSON omits it.
     */
    @SerializedName("atestadoAte")
    public Long atestadoAte;

    public DispositivoDTO() {}

    public DispositivoDTO(Long idDisp, String nome, Long atestadoAte) {
        this.idDisp = idDisp;
        this.nome = nome;
        this.atestadoAte = atestadoAte;
    }

    public Long getId() {return idDisp;}

    public String getNome() {return nome;}

    public void setId(Long idDisp) {this.idDisp = idDisp;}

    public void setNome(String nome) {this.nome = nome;}
}
