package br.gov.tordetra.lannotix.models;

import A4.c_2;

public class SignData {
    @c_2("certificadoId")
    public Long certificate;

    @c_2("certificadoPIN")
    public String pin;

    @c_2("hash")
    public String hash;

    @c_2("assinatura")
    public String signed;
}
