package br.gov.tordetra.lannotix.ws.dto;

import A4.c_2;

import java.io.Serializable;

/**
 * Objeto que representa um CertificadoMobile.
 */
public class CertificadoMobileDTO implements Serializable {

    public CertificadoMobileDTO() {
    }

    @c_2("id")
    private Long id;

    @c_2("chave")
    private String key;

    @c_2("nomeResponsavel")
    private String nomeResponsavel;

    @c_2("ni")
    private String ni;

    @c_2("nome")
    private String name;

    @c_2("dataExpiracao")
    private String dataExpiracao;

    @c_2("checagemPinNecessaria")
    private Boolean checagemPinNecessaria;

    @c_2("idInstalacao")
    private int idInstalacao;

    @c_2("emailRecuperacao")
    private String emailRecuperacao;

    @c_2("emailX509")
    private String emailX509;

    @c_2("expirado")
    private Boolean expirado;

    @c_2("serialNumber")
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
