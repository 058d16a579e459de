/*
 * Gson mapping of a certificate record, where several Java names differ from their JSON keys (key
 * from chave, name from nome, emailRecuperacao read through getRecoveryEmail).
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Objeto que representa um CertificadoMobile.
 */
public class CertificadoMobileDTO implements Serializable {

    public CertificadoMobileDTO() {
    }

    @SerializedName("id")
    private Long id;

    /**
     * Holds the JSON value chave under the Java name key.
     */
    @SerializedName("chave")
    private String key;

    @SerializedName("nomeResponsavel")
    private String nomeResponsavel;

    @SerializedName("ni")
    private String ni;

    @SerializedName("nome")
    private String name;

    @SerializedName("dataExpiracao")
    private String dataExpiracao;

    /**
     * Boolean wrapper, so a missing JSON value leaves null rather than false.
     */
    @SerializedName("checagemPinNecessaria")
    private Boolean checagemPinNecessaria;

    /**
     * Primitive int, so a missing JSON value leaves 0 rather than null.
     */
    @SerializedName("idInstalacao")
    private int idInstalacao;

    @SerializedName("emailRecuperacao")
    private String emailRecuperacao;

    @SerializedName("emailX509")
    private String emailX509;

    @SerializedName("expirado")
    private Boolean expirado;

    @SerializedName("serialNumber")
    private String serialNumber;

    public String getDataExpiracao() {
        return dataExpiracao;
    }

    public Long getId() {
        return id;
    }

    public int getIdInstalacao() {
        return idInstalacao;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getNi() {
        return ni;
    }

    public String getNomeResponsavel() {
        return nomeResponsavel;
    }

    /**
     * Returns the emailRecuperacao field under an English accessor name.
     */
    public String getRecoveryEmail() {
        return emailRecuperacao;
    }

    public void setDataExpiracao(String dataExpiracao) {
        this.dataExpiracao = dataExpiracao;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIdInstalacao(int idInstalacao) {
        this.idInstalacao = idInstalacao;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNi(String ni) {
        this.ni = ni;
    }

    public void setNomeResponsavel(String nomeResponsavel) {
        this.nomeResponsavel = nomeResponsavel;
    }
}
