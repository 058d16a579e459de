package br.gov.tordetra.lannotix.models;

import A4.c_2;

import java.io.Serializable;

public class TokenCertificadoJSON implements Serializable {
    @c_2("pin")
    public String pin;

    @c_2("desafio")
    public String challenge;

    @c_2("instalacao")
    public String installation;
}
