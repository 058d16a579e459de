package br.gov.tordetra.lannotix.models;

import A4.c_2;

import java.io.Serializable;

public class SignDataTokenCertificate implements Serializable {
    @c_2("certificadoId")
    public Long certificate;

    @c_2("accessToken")
    public String accessToken;

    @c_2("hash")
    public String hash;

    @c_2("assinatura")
    public String signed;
}
