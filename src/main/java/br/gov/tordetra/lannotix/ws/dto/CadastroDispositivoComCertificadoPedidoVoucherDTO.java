package br.gov.tordetra.lannotix.ws.dto;

import A4.c_2;

import br.gov.tordetra.lannotix.models.TermoDigital;

public class CadastroDispositivoComCertificadoPedidoVoucherDTO extends CadastroDispositivoComCertificadoDTO {

    public CadastroDispositivoComCertificadoPedidoVoucherDTO() {}

    public String getJwt() {
        return jwt;
    }

    public String getNumeroReferencia() {
        return numeroReferencia;
    }

    public CadastroDispositivoComCertificadoPedidoVoucherDTO(String numeroReferencia,
                                                             String jwt,
                                                             DispositivoMobileDTO cadastroDispositivo,
                                                             CertificadoMobileDTO certificado,
                                                             TermoDigital termoDigital) {
        super(cadastroDispositivo, certificado, termoDigital);
        this.numeroReferencia = numeroReferencia;
        this.jwt = jwt;
    }

    @c_2("numeroReferencia")
    public String numeroReferencia;

    @c_2("jwt")
    public String jwt;
}
