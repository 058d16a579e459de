/*
 * Gson payload that bundles a device registration, a certificate and, when given, a TermoDigital
 * under the keys cadastroDispositivo, certificado and termoDigital. Fields are public, and getters
 * and setters cover only the first two.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import br.gov.tordetra.lannotix.models.TermoDigital;

public class CadastroDispositivoComCertificadoDTO {

    @SerializedName("cadastroDispositivo")
    public DispositivoMobileDTO cadastroDispositivo;

    @SerializedName("certificado")
    public CertificadoMobileDTO certificado;

    public CadastroDispositivoComCertificadoDTO() {
    }

    /**
     * Leaves termoDigital null, and Gson by default omits null fields, so the termoDigital key is
     * then left out of the JSON.
     */
    public CadastroDispositivoComCertificadoDTO(DispositivoMobileDTO cadastroDispositivo, CertificadoMobileDTO certificado) {
        this.cadastroDispositivo = cadastroDispositivo;
        this.certificado = certificado;
    }

    public DispositivoMobileDTO getCadastroDispositivo() {
        return cadastroDispositivo;
    }

    public CertificadoMobileDTO getCertificado() {
        return certificado;
    }

    public void setCadastroDispositivo(DispositivoMobileDTO cadastroDispositivo) {
        this.cadastroDispositivo = cadastroDispositivo;
    }

    public void setCertificado(CertificadoMobileDTO certificado) {
        this.certificado = certificado;
    }

    @SerializedName("termoDigital") // dto para ser usado com o termo digital
    public TermoDigital termoDigital;

    /**
     * Same as the two-argument form but also sets termoDigital.
     */
    public CadastroDispositivoComCertificadoDTO(DispositivoMobileDTO cadastroDispositivo, CertificadoMobileDTO certificado, TermoDigital termoDigital) {
        this.cadastroDispositivo = cadastroDispositivo;
        this.certificado = certificado;
        this.termoDigital = termoDigital;
    }

}
