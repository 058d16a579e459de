/*
 * Gson model for registering a device together with a certificate and, optionally, a TermoDigital.
 * The three constructors fill none, two or all three fields. termoDigital has no getter or setter
 * and is reached through its public field. A subclass reuses the three-argument constructor and
 * adds voucher data.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;
import br.gov.tordetra.lannotix.ws.dto.CertificadoMobileDTO;
import br.gov.tordetra.lannotix.ws.dto.DispositivoMobileDTO;

public class CadastroDispositivoComCertificadoDTO {

    @SerializedName("cadastroDispositivo")
    public DispositivoMobileDTO cadastroDispositivo;

    @SerializedName("certificado")
    public CertificadoMobileDTO certificado;

    @SerializedName("termoDigital")
    public TermoDigital termoDigital;

    /**
     * Leaves termoDigital null; with Gson's default settings a null field is omitted, so the JSON
     * then has no termoDigital key.
     */
    public CadastroDispositivoComCertificadoDTO(DispositivoMobileDTO cadastroDispositivo, CertificadoMobileDTO certificado) {
        this.cadastroDispositivo = cadastroDispositivo;
        this.certificado = certificado;
    }

    public CadastroDispositivoComCertificadoDTO(DispositivoMobileDTO cadastroDispositivo, CertificadoMobileDTO certificado, TermoDigital termoDigital) {
            this.cadastroDispositivo = cadastroDispositivo;
            this.certificado = certificado;
            this.termoDigital = termoDigital;
    }

    /**
     * Leaves every field null, for callers that fill fields afterwards.
     */
    public CadastroDispositivoComCertificadoDTO() {

    }

    public DispositivoMobileDTO getCadastroDispositivo() {
        return cadastroDispositivo;
    }

    public void setCadastroDispositivo(DispositivoMobileDTO cadastroDispositivo) {
        this.cadastroDispositivo = cadastroDispositivo;
    }

    public CertificadoMobileDTO getCertificado() {
        return certificado;
    }

    public void setCertificado(CertificadoMobileDTO certificado) {
        this.certificado = certificado;
    }
}
