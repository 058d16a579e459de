/*
 * Plain holder for six string values, filled by the single constructor and read or replaced
 * through getters and setters. It has no Gson annotations, so any JSON mapping would use the Java
 * field names as they stand.
 */
package br.gov.tordetra.lannotix.ws.dto;

public class AuthDriverNotificationDTO {

    private String tipo = null;
    private String idSolicitacao = null;
    private String idCertificado = null;
    private String idMaquina = null;
    private String nomeAplicativo = null;
    private String otp = null;

    /**
     * All six parameters are String, so the compiler cannot catch arguments passed in the wrong
     * order; each value is stored exactly as given, null included.
     */
    public AuthDriverNotificationDTO(String tipo, String idSolicitacao, String idCertificado,
                                     String idMaquina, String nomeAplicativo, String otp) {
        this.tipo = tipo;
        this.idSolicitacao = idSolicitacao;
        this.idCertificado = idCertificado;
        this.idMaquina = idMaquina;
        this.nomeAplicativo = nomeAplicativo;
        this.otp = otp;
    }

    public String getIdCertificado() {
        return idCertificado;
    }

    public String getIdMaquina() {
        return idMaquina;
    }

    public String getIdSolicitacao() {
        return idSolicitacao;
    }

    public String getNomeAplicativo() {
        return nomeAplicativo;
    }

    public String getOtp() {
        return otp;
    }

    public String getTipo() {
        return tipo;
    }

    public void setIdCertificado(String idCertificado) {
        this.idCertificado = idCertificado;
    }

    public void setIdMaquina(String idMaquina) {
        this.idMaquina = idMaquina;
    }

    public void setIdSolicitacao(String idSolicitacao) {
        this.idSolicitacao = idSolicitacao;
    }

    public void setNomeAplicativo(String nomeAplicativo) {
        this.nomeAplicativo = nomeAplicativo;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

}
