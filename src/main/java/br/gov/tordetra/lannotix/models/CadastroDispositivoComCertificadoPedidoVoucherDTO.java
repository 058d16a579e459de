/*
 * Extends the device-with-certificate registration with a reference number and a JWT string. Gson
 * also serializes inherited fields, so the JSON carries cadastroDispositivo, certificado,
 * termoDigital, numeroReferencia and jwt.
 */
package br.gov.tordetra.lannotix.models;

import com.google.gson.annotations.SerializedName;
import br.gov.tordetra.lannotix.ws.dto.CertificadoMobileDTO;
import br.gov.tordetra.lannotix.ws.dto.DispositivoMobileDTO;

public class CadastroDispositivoComCertificadoPedidoVoucherDTO extends CadastroDispositivoComCertificadoDTO {

    @SerializedName("numeroReferencia")
    public String numeroReferencia;

    @SerializedName("jwt")
    public String jwt;

    /**
     * Goes through the three-argument parent constructor, so termoDigital is always set from the
     * argument here, even when that argument is null.
     */
    public CadastroDispositivoComCertificadoPedidoVoucherDTO(String numeroReferencia,
                                                             String jwt,
                                                             DispositivoMobileDTO cadastroDispositivo,
                                                             CertificadoMobileDTO certificado, TermoDigital termoDigital) {
        super(cadastroDispositivo, certificado, termoDigital);
        this.numeroReferencia = numeroReferencia;
        this.jwt = jwt;
    }

    /**
     * Leaves all five fields null.
     */
    public CadastroDispositivoComCertificadoPedidoVoucherDTO() { super(); }

    public String getNumeroReferencia() { return numeroReferencia; }

    public String getJwt() { return jwt; }

}
