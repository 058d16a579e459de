/*
 * Adds numeroReferencia and jwt to the device-and-certificate payload it extends. Gson also writes
 * the superclass fields, so one object carries all five keys.
 */
package br.gov.tordetra.lannotix.ws.dto;

import com.google.gson.annotations.SerializedName;

import br.gov.tordetra.lannotix.models.TermoDigital;

public class CadastroDispositivoComCertificadoPedidoVoucherDTO extends CadastroDispositivoComCertificadoDTO {

    /**
     * Leaves all five fields null.
     */
    public CadastroDispositivoComCertificadoPedidoVoucherDTO() {}

    public String getJwt() {
        return jwt;
    }

    public String getNumeroReferencia() {
        return numeroReferencia;
    }

    /**
     * Device, certificate and term go to the three-argument superclass constructor, and only the
     * two new strings are set here.
     */
    public CadastroDispositivoComCertificadoPedidoVoucherDTO(String numeroReferencia,
                                                             String jwt,
                                                             DispositivoMobileDTO cadastroDispositivo,
                                                             CertificadoMobileDTO certificado,
                                                             TermoDigital termoDigital) {
        super(cadastroDispositivo, certificado, termoDigital);
        this.numeroReferencia = numeroReferencia;
        this.jwt = jwt;
    }

    @SerializedName("numeroReferencia")
    public String numeroReferencia;

    @SerializedName("jwt")
    public String jwt;
}
